/*
 * Province node holding its id, name and the list of its cities.
 */
package tcyl.com.citychatapp.entityd;

import java.util.List;

public class Province{
    public String id;
    public String name;
    public List<City> cityList;
}
