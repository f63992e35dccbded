// Stand-in for the sticky-headers library (com.brandongogetap.stickyheaders, not served): gives the layout
// manager the adapter's items, in adapter order.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
