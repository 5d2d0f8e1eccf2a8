/*
 * Plain data holder for one area's identifier and display name.
 */
package tcyl.com.citychatapp.entityd;

public class Area {
    public String id;
    public String name;
}
