/*
 * Declares Realm-style get and set pairs for one music item, with a long categoryId that refers to
 * its category by number rather than by an object link, beside strings, duration and an order
 * index.
 */
package io.realm;

public interface DBMusicItemRealmProxyInterface {

    public long realmGet$id();

    public void realmSet$id(long value);

    public long realmGet$categoryId();

    public void realmSet$categoryId(long value);

    public String realmGet$name();

    public void realmSet$name(String value);

    public String realmGet$author();

    public void realmSet$author(String value);

    public String realmGet$cover();

    public void realmSet$cover(String value);

    public String realmGet$url();

    public void realmSet$url(String value);

    public long realmGet$duration();

    public void realmSet$duration(long value);

    public int realmGet$orderIndex();

    public void realmSet$orderIndex(int value);
}
