package com.mp3.music.player.invenio.web.musicServers.jm;

/**
 * The JM server reached through its default base address: JMS with configuration mode 0, so every
 * request uses ServerConfig.defaultBase (and its key) instead of the mode-1 addresses.
 * SourceRegistry picks it while no "jsid" is stored.
 */
public class JMSS extends JMS {

    public JMSS() {
        config = new ServerConfig(0);
        tagLists = config;
    }
}
