/*
 * An int-valued token whose equality and hash depend only on that value, so a token rebuilt from a
 * value with the second constructor matches one created with a listener, for example as a map key.
 * The first constructor keeps the listener and draws the value from a single Random shared by all
 * instances and created on first use.
 */
package cynevio.saxplayer.playvideo.session;

import java.util.ArrayList;
import java.util.Random;

public class SessionToken
{

    private TokenListener listener;
    private int value;
    private static Random random;

    public SessionToken(ArrayList<String> permissions, TokenListener listener)
    {
        this.listener = listener;
        if (random == null) {
            random = new Random();
        }

        // nextInt(32768) gives a value from 0 to 32767, so two tokens can draw the same value.
        value = random.nextInt(32768);
    }

    public SessionToken(int value)
    {
        this.value = value;
    }

    public TokenListener getListener()
    {
        return listener;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj instanceof SessionToken) {
            SessionToken other = (SessionToken) obj;
            return other.value == this.value;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return value;
    }
}
