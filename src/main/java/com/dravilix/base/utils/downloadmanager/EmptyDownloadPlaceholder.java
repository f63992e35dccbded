/*
 * An empty class with no fields or methods, holding no state.
 */
package com.dravilix.base.utils.downloadmanager;

public class EmptyDownloadPlaceholder {
}
