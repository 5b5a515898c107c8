/*
 * Holds one server's settings read from a JSONObject: plain address strings, a numeric type, and
 * two nested records (message and library), each with is_open, name, role and url. transfrom fills
 * the fields of the existing instance in place and returns this, so it can be chained straight
 * after the constructor. The getters only read the fields.
 */
package com.galvovex.dps.base.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo {
    String ip;
    String name;
    String cloudServer;
    String receiveServer;
    String cloudStorage;
    String sendServer;

    ServerMessage message;
    Library library;

    int type;

    /**
     * An inner class rather than a static nested one, so each record belongs to an enclosing
     * ServerInfo; transfrom sets its fields directly.
     */
    public class ServerMessage {
        String is_open;
        String name;
        String role;
        String url;

        public String getIs_open() {
            return is_open;
        }

        public String getRole() {
            return role;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }

    public class Library {
        String is_open;
        String name;
        String role;
        String url;

        public String getIs_open() {
            return is_open;
        }

        public String getRole() {
            return role;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Keys are read in source order, and the first missing or wrongly typed key throws and stops
     * parsing. Fields read before that point keep their values, later ones stay null or 0, and the
     * partly filled object is still returned. For example, input without "message" leaves message
     * constructed but with all fields null, leaves name, receiveServer and sendServer null, and
     * leaves type at 0.
     */
    public ServerInfo transfrom(JSONObject serverInfo) {
        try {
            cloudServer = serverInfo.getString("cloudServer");
            cloudStorage = serverInfo.getString("cloudStorage");
            ip = serverInfo.getString("ip");

            library = new Library();
            library.is_open = serverInfo.getJSONObject("library").getString(
                    "is_open");
            library.name = serverInfo.getJSONObject("library").getString("name");
            library.role = serverInfo.getJSONObject("library").getString("role");
            library.url = serverInfo.getJSONObject("library").getString("url");

            message = new ServerMessage();
            message.is_open = serverInfo.getJSONObject("message").getString(
                    "is_open");
            message.name = serverInfo.getJSONObject("message")
                    .getString("name");
            message.role = serverInfo.getJSONObject("message")
                    .getString("role");
            message.url = serverInfo.getJSONObject("message").getString("url");

            name = serverInfo.getString("name");
            receiveServer = serverInfo.getString("receiveServer");
            sendServer = serverInfo.getString("sendServer");
            type = serverInfo.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getCloudServer() {
        return cloudServer;
    }

    public String getCloudStorage() {
        return cloudStorage;
    }

    public String getSendServer() {
        return sendServer;
    }

    public String getIp() {
        return ip;
    }

    public ServerMessage getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public Library getLibrary() {
        return library;
    }

    public int getType() {
        return type;
    }

    public String getReceiveServer() {
        return receiveServer;
    }

}
