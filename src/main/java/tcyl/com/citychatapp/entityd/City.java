/*
 * City node with its id, name and areas; getString returns the name.
 */
package tcyl.com.citychatapp.entityd;

import java.util.List;

public class City{
    public String id;
    public String name;
    public List<Area> areaList;

    public String getString() {
        return name;
    }

}
