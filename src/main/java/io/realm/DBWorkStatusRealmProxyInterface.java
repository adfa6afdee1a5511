/*
 * Declares getter and setter accessors for the hdr_on, seamless_on and identity_name fields of a
 * Realm proxy.
 */
package io.realm;

public interface DBWorkStatusRealmProxyInterface {
    public boolean realmGet$hdr_on();
    public boolean realmGet$seamless_on();
    public String realmGet$identity_name();
    public void realmSet$hdr_on(boolean value);
    public void realmSet$seamless_on(boolean value);
    public void realmSet$identity_name(String value);
}
