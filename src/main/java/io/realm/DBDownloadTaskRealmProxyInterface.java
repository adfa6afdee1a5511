/*
 * Declares get and set pairs for a download record's url and long update time.
 */
package io.realm;

public interface DBDownloadTaskRealmProxyInterface {

    public String realmGet$url();

    public void realmSet$url(String value);

    public long realmGet$updateTime();

    public void realmSet$updateTime(long value);

}
