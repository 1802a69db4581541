package cynevio.saxplayer.playvideo.session;

/**
 * Callback pair: a permission request reports either that it was granted or that it was denied.
 */
public interface TokenListener
{

    void onDenied();

    void onGranted();

}
