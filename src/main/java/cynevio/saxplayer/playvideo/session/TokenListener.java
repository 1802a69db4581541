package cynevio.saxplayer.playvideo.session;

/**
 * Callback pair: a token reports either that it is ready or that it failed.
 */
public interface TokenListener
{

    void onTokenReady();

    void onTokenError();

}
