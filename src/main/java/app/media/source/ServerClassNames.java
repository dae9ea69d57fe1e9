/*
 * Holds the fully qualified names of the three server classes, taken from class literals so that
 * SourceRegistry can load them by name. activeServer starts null and is shared static state.
 */
package app.media.source;

import com.mp3.music.player.invenio.web.musicServers.jm.JMS;
import com.mp3.music.player.invenio.web.musicServers.jm.JMSS;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

public class ServerClassNames {

    public final static String ytServerClass = YTS.class.getName();
    public final static String jmsServerClass = JMS.class.getName();
    public final static String jmssServerClass = JMSS.class.getName();

    public static String activeServer = null;

}
