// Stand-in for the sticky-headers library (com.brandongogetap.stickyheaders, not served): marks the items
// of the adapter data that are section headers.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
