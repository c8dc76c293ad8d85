/*
 * Holds one server entry: a name, a description and an IP string, set only by the constructor and
 * read back through the getters.
 */
package com.app.rtt.protocols;

public class Server {
    private String name;
    private String description;
    private String ip;

    public Server(String name, String description, String ip) {
        this.name = name;
        this.description = description;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIp() {
        return ip;
    }
}
