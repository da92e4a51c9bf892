// Stand-in for the Microsoft VM's own class, which no registry serves and which that VM
// brings itself. There is no Microsoft VM here: it reports the build number given in the
// system property BuildIncrement, "0" when it is unset.
package com.ms.util;

import java.util.Properties;

public class SystemVersionManager
{
    public static Properties getVMVersion()
    {
        Properties version = new Properties();
        version.setProperty( "BuildIncrement", System.getProperty( "BuildIncrement", "0" ) );
        return version;
    }
}
