package unlimited.http;

import java.util.Vector;

/**
 * Filters file names by their extension.  An extension
 * of "*" matches every file.
 *
**/
class ExtensionFilter {

    Vector extensions = new Vector();
    String description = "";

    public ExtensionFilter() {

    }

    public ExtensionFilter(String description) {
        this.description = description;
    }

    public ExtensionFilter(String description, Vector extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    /**
     * The extension is everything after the last dot, lowercased; a name with no dot is taken
     * whole. A "*" entry matches any name.
     */
    public boolean matches(String filename) {

        String extension = filename.toLowerCase().substring(filename.lastIndexOf(".")+1,filename.length());
        if (extensions.contains("*")) {
            return true;
        }

        return (extensions.contains(extension));

    }

     /**
     * Adds an extension to this filter
     */
    public void addExtension(String extension) {
        extensions.addElement(extension);
    }

    /**
     * Description method is a short description of the usage of the files
     * matching this filter
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * With "*" present this returns an empty Vector; otherwise it returns the field itself, so
     * changes to it change this filter.
     */
    public Vector getExtensions() {
        if (extensions.contains("*")) {
            return new Vector();
        }
        return extensions;
    }


    /**
     * Example: "Images" with jpg and png gives "Images (*.jpg,*.png)".
     */
    public String toString() {

        String description_ = description+" (";

        for (int i = 0; i < extensions.size(); i++) {
            description_ += "*."+extensions.elementAt(i);
            if (i!=extensions.size()-1) {
                description_ += ",";
            }
        }

        description_ += ")";
        return description_;
    }

}
