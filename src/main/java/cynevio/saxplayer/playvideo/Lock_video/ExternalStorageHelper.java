/*
 * Classifies Storage Access Framework tree URIs from the external storage provider as primary
 * emulated storage, a root document, or the root of a removable volume. The tree checks apply only
 * on Lollipop and later.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

public class ExternalStorageHelper {

    public boolean isExternalStorageDocument(Uri uri) {
        return DocumentsContract.EXTERNAL_STORAGE_PROVIDER_AUTHORITY.equals(uri.getAuthority());
    }

    public boolean isPrimaryStorageDocument(Uri uri) {
        // The && order matters: getTreeDocumentId runs only for external storage URIs on Lollipop
        // and later. Primary means the tree id contains the primary root id.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageDocument(uri) &&
                DocumentsContract.getTreeDocumentId(uri).contains(DocumentsContract.EXTERNAL_STORAGE_PRIMARY_EMULATED_ROOT_ID);
    }

    public boolean isRemovableStorageRoot(Uri uri) {
        return isExternalStorageDocument(uri) && isRootDocument(uri) && !isPrimaryStorageDocument(uri);
    }

    public boolean isRootDocument(Uri uri) {
        // A volume root id ends with a colon, e.g. "ABCD-1234:", while a subfolder such as
        // "ABCD-1234:Movies" does not.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }
}
