/*
 * Exposes the server connection settings, cached from the default shared preferences, together
 * with the list of selectable servers. The constructor builds that list from three parallel
 * string-array resources, picking the set by whether WebApi's domain preference is ".com", and
 * then loads the cached values. Getters return the cached fields, and every setter except
 * setServers updates its field and synchronously commits the matching preference key. The primary
 * server is stored as an index into the list, while the secondary server is free text.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.customtools.WebApi;

import java.util.ArrayList;

public class ConnectionParams {
    private String primaryImei, secondaryImei, secondaryServer, primaryPort, secondaryPort;
    /**
     * primaryServer is a position in servers, not a name; getServerName needs it to be within the
     * list's bounds.
     */
    private int primaryProtocol, secondaryProtocol, primaryServer, protocolVersion;
    private boolean secondaryServerEnable;
    private SharedPreferences preferences;
    private Context context;
    private ArrayList<Server> servers;
    private String wialonPassword;

    public enum ServerType{
        PRIMARY, SECONDARY
    }

    /**
     * The type, desc and ip arrays are paired by index, so desc and ip need at least as many
     * entries as type; each Server is built from the three entries at one index.
     */
    public ConnectionParams(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.servers = new ArrayList<Server>();
        String domain = WebApi.getDomainPreference(this.context);
        String[] type = this.context.getResources().getStringArray(
                domain.equals(".com") ? R.array.server_type : R.array.server_type_ru);
        String[] desc = this.context.getResources().getStringArray(
                domain.equals(".com") ? R.array.server_desc : R.array.server_desc_ru);
        String[] ip = this.context.getResources().getStringArray(
                domain.equals(".com") ? R.array.server_ip : R.array.server_ip_ru);
        for (int i = 0; i < type.length; i++) {
            this.servers.add(new Server(type[i], desc[i], ip[i]));
        }
        loadParams();
    }

    /**
     * Re-reads every cached field, with defaults for missing keys: port "3349", protocol 0, server
     * index 0 and Wialon version 1. Calling it again picks up values committed since the last
     * load.
     */
    public void loadParams(){
        primaryPort = preferences.getString("server1_port","3349");
        secondaryPort = preferences.getString("server2_port","");
        primaryImei = preferences.getString("pref_imei","");
        secondaryImei = preferences.getString("pref_imei2","");
        primaryProtocol = preferences.getInt("server1_protocol", 0);
        secondaryProtocol = preferences.getInt("server2_protocol", 0);
        primaryServer = preferences.getInt("server1_addr", 0);
        secondaryServer = preferences.getString("server2_addr", "");
        secondaryServerEnable = preferences.getBoolean("server2_enabled", false);
        protocolVersion = preferences.getInt("wialon_version", 1);
        wialonPassword = preferences.getString("wialon_pwd","");

    }

    public int getWialonProtocolVersion(){
        return protocolVersion;
    }

    /**
     * Like the other persisting setters, this sets the field first and then commits, which blocks
     * until the preference is written; the boolean that commit returns is ignored.
     */
    public void setWialonProtocolVersion(int protocolVersion){
        this.protocolVersion = protocolVersion;
        preferences.edit().putInt("wialon_version", protocolVersion).commit();

    }

    public String getWialonPassword(){
        return wialonPassword;
    }

    public void setWialonPassword(String wialonPassword){
        this.wialonPassword = wialonPassword;
        preferences.edit().putString("wialon_pwd", wialonPassword).commit();
    }

    /**
     * PRIMARY resolves the stored index through the server list, while SECONDARY returns the
     * stored address text unchanged.
     */
    public String getServerName(ServerType type){
        return type == ServerType.PRIMARY ? servers.get(primaryServer).getName() : secondaryServer;
    }

    /**
     * Linear search by name: the first match wins, and an unknown name gives an empty string.
     */
    public String getServerIp(String serverName){
        for (Server server: servers){
            if(server.getName().equals(serverName)){
                return server.getIp();
            }
        }
        return "";
    }

    public ArrayList<Server> getServers() {
        return servers;
    }

    /**
     * Replaces the list without touching preferences, so the stored primary index is then read
     * against the new list.
     */
    public void setServers(ArrayList<Server> servers) {
        this.servers = servers;
    }

    public String getPrimaryImei() {
        return primaryImei;
    }

    public void setPrimaryImei(String primaryImei) {
        this.primaryImei = primaryImei;
        preferences.edit().putString("pref_imei", primaryImei).commit();
    }

    public String getSecondaryImei() {
        return secondaryImei;
    }

    public void setSecondaryImei(String secondaryImei) {
        this.secondaryImei = secondaryImei;
        preferences.edit().putString("pref_imei2", secondaryImei).commit();
    }

    public int getPrimaryProtocol() {
        return primaryProtocol;
    }

    public void setPrimaryProtocol(int primaryProtocol) {
        this.primaryProtocol = primaryProtocol;
        preferences.edit().putInt("server1_protocol", primaryProtocol).commit();
    }

    public int getSecondaryProtocol() {
        return secondaryProtocol;
    }

    public void setSecondaryProtocol(int secondaryProtocol) {
        this.secondaryProtocol = secondaryProtocol;
        preferences.edit().putInt("server2_protocol", secondaryProtocol).commit();
    }

    public boolean isSecondaryServerEnable() {
        return secondaryServerEnable;
    }

    public void setSecondaryServerEnable(boolean secondaryServerEnable) {
        this.secondaryServerEnable = secondaryServerEnable;
        preferences.edit().putBoolean("server2_enabled", secondaryServerEnable).commit();
    }

    public int getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(int primaryServer) {
        this.primaryServer = primaryServer;
        preferences.edit().putInt("server1_addr", primaryServer).commit();
    }

    public String getSecondaryServer() {
        return secondaryServer;
    }

    public void setSecondaryServer(String secondaryServer) {
        this.secondaryServer = secondaryServer;
        preferences.edit().putString("server2_addr", secondaryServer).commit();
    }

    public String getPrimaryPort() {
        return primaryPort;
    }

    public void setPrimaryPort(String primaryPort) {
        this.primaryPort = primaryPort;
        preferences.edit().putString("server1_port", primaryPort).commit();
    }

    public String getSecondaryPort() {
        return secondaryPort;
    }

    public void setSecondaryPort(String secondaryPort) {
        this.secondaryPort = secondaryPort;
        preferences.edit().putString("server2_port", secondaryPort).commit();
    }

    /**
     * Names come in list order, so an index into this array matches primaryServer.
     */
    public String[] getServerNameArray(){
        ArrayList<String> name = new ArrayList<String>();
        for (Server server: servers) {
            name.add(server.getName());
        }
        return name.toArray(new String[name.size()]);
    }

    public String[] getServerDescArray(){
        ArrayList<String> desc = new ArrayList<String>();
        for (Server server: servers) {
            desc.add(server.getDescription());
        }
        return desc.toArray(new String[desc.size()]);
    }

    /**
     * Skips servers whose name equals their ip, so this array can be shorter than the name and
     * description arrays and its indices need not line up with theirs. For example, server A with
     * ip x and server B with ip B give names [A, B] but ips [x].
     */
    public String[] getServerIpArray(){
        ArrayList<String> ip = new ArrayList<String>();
        for (Server server: servers) {
            if(server.getName().equals(server.getIp()))continue;
            ip.add(server.getIp());
        }
        return ip.toArray(new String[ip.size()]);
    }
}
