package unlimited.http;

/**
 * <p>Description: Heap sort for string arrays.
 * The strings are compared ignoring case.
 *
 */

class HeapSort {




  /**
   * Children of a node in an array-stored heap: node 3 has children 7 and 8.
   */
  private static int leftChild(final int i)
  {
    return 2 * i + 1;
  }

  private static int rightChild(final int i)
  {
    return 2 * i + 2;
  }

  /**
   * Sorts in place into ascending order, comparing lowercased copies, so strings equal but for
   * case end up in no particular order. A null element throws NullPointerException.
   */
  public static void sortStrings( String[] data)
  {
    int size, i,child, max,left,right,last;
    String temp;

    size = data.length;
    if ( size <= 1)
        return;  // The array is already in sorted order.

    // last is the index of the last element of the heap.
    last = size - 1;

    // Construct the heap.  Start at middle
    // and go downto root.
    for( i = size / 2 - 1; i >= 0; i--)
    {
      // First push the ith element downto its
      // correct location within the heap
      max = i;
      // Sift-down that builds a max-heap. The loop starts at size / 2 - 1 because higher indices
      // have no children; for 7 elements that is index 2.
      do {
        child = max;
        // We compare our element at index child
        // with the elements at the left and right
        // children of child.  If any of these elements
        // is greater than data[child] then that is the
        // new max.
        left = leftChild(child);
        right = rightChild(child);
        if ((left <= size-1) && ( (data[left].toLowerCase()).compareTo((data[max]).toLowerCase()) > 0)) {
          max = left;
        }
        if ((right <= size-1) && ( (data[right].toLowerCase()).compareTo((data[max]).toLowerCase()) > 0)) {
          max = right;
        }
        if (max != child) {
          // a child is greater than data[child].
          //  Exchange data[child] and data[max]

          temp = data[max];
          data[max] = data[child];

          data[child] = temp;

        }
      } while (max != child);
    }


    // Now repeatedly place the root of the heap
    // at the end of the array and push the
    // new root downtuo its proper location within
    // the heap.
    do {
      // Each pass moves the largest remaining string to index size after the decrement. last stays
      // equal to size - 1, so the sift below never touches the placed tail. The loop stops when
      // one element is left.
      size--;
      last--;
      i = size;

      // swap first node with i-th node.

      temp = data[0];
      data[0] = data[i];
      data[i] = temp;

      // push new first node downto its correct location
      // within the heap.
      max = 0;
      do {
        child = max;
        left = leftChild(child);
        right = rightChild(child);
        if ((left <= last) && ( (data[left].toLowerCase()).compareTo((data[max]).toLowerCase()) > 0)) {
          max = left;
        }
        if ((right <= last) && ((data[right].toLowerCase()).compareTo((data[max]).toLowerCase()) > 0)) {
          max = right;
        }
        if (max != child) {
          // a child is greater than data[child].
          //  Exchange data[child] and data[max]

          temp = data[max];
          data[max] = data[child];

          data[child] = temp;


        }
      } while (max != child);

    } while (size > 1);
  }


  /**
   * Returns a new array; the input is left unchanged.
   */
  public static int[] indexSort(String[] unsorted) {
    int [] sorted = new int[unsorted.length];
    HeapSort.indexSortInto(unsorted,sorted);
    return sorted;
  }

  /**
   * Fills the second parameter with the indices of the
   * first one in sorted order.  The input array is not changed.
   *
   * @param unsorted the input array to be sorted
   * @param sorted receives an index of the sorted output array
   */
  public static void indexSortInto(String[] unsorted, int[] sorted) {

    // sorted must be at least as long as unsorted; only its first unsorted.length entries are set.
    // Example: {"b", "A", "c"} gives {1, 0, 2}.
    int size, i,child, max,left,right,last, temp, d = 0;
    //working on unsorted_ ...
    String[] data = unsorted;

    size = data.length;
    // Length one still needs sorted[0] set, since the identity fill below is skipped.
    if ( size <= 1) { //array is already in sorted order  (or just has 1 elem)
      if (size==1) {
          sorted[0] = 0;
      }
      return;
    }
    // last is the index of the last element of the heap.
    last = size - 1;

    // Start from the identity permutation. Every comparison reads data through sorted and only
    // indices are swapped, so unsorted is never written.
    for (d =0;d<size;d++) {
        sorted[d] = d;
    }

    // Construct the heap.  Start at middle
    // and go downto root.
    for( i = size / 2 - 1; i >= 0; i--) {
      // First push the ith element downto its
      // correct location within the heap
      max = i;
      do {
        child = max;
        // We compare our element at index child
        // with the elements at the left and right
        // children of child.  If any of these elements
        // is greater than data[child] then that is the
        // new max.
        left = leftChild(child);
        right = rightChild(child);

        if ((left <= size-1) && ( (data[sorted[left]].toLowerCase()).compareTo(((data[sorted[max]]).toLowerCase())) > 0)) {
          max = left;
        }
        if ((right <= size-1) && ( (data[sorted[right]].toLowerCase()).compareTo(((data[sorted[max]]).toLowerCase())) > 0)) {
          max = right;
        }
        if (max != child) {
          // a child is greater than data[child].
          //  Exchange the indices at child and max

          temp = sorted[max];
          sorted[max] = sorted[child];
          sorted[child] = temp;
        }
      } while (max != child);
    }

    // Now repeatedly place the root of the heap
    // at the end of the array and push the
    // new root downtuo its proper location within
    // the heap.
    do {
      size--;
      last--;
      i = size;
      // swap first node with i-th node.
      temp = sorted[i];
      sorted[i] = sorted[0];
      sorted[0] = temp;

      // push new first node downto its correct location
      // within the heap.
      max = 0;
      do {
        child = max;
        left = leftChild(child);
        right = rightChild(child);
        if ((left <= last) && ((data[sorted[left]].toLowerCase()).compareTo(((data[sorted[max]]).toLowerCase())) > 0)) {
          max = left;
        }
        if ((right <= last) && ((data[sorted[right]].toLowerCase()).compareTo(((data[sorted[max]]).toLowerCase())) > 0)) {
          max = right;
        }
        if (max != child) {
          // a child is greater than data[child].
          //  Exchange the indices at child and max
          temp = sorted[max];
          sorted[max] = sorted[child];
          sorted[child] = temp;
        }
      } while (max != child);
    } while (size > 1);
  }


}
