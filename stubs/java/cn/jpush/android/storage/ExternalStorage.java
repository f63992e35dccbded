// Stand-in for a JPush SDK internal (cn.jpush.android.storage, not served), needed by the bundled FileUtils.
package cn.jpush.android.storage;

import android.os.Environment;

final class ExternalStorage {

    static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
