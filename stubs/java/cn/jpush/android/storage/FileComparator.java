// Stand-in for a JPush SDK internal (cn.jpush.android.storage, not served), needed by the bundled FileUtils:
// orders files newest first, so the last one is the oldest (the one FileUtils trims).
package cn.jpush.android.storage;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        long diff = b.lastModified() - a.lastModified();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
