/*
 * Root of a region tree, holding the full list of provinces.
 */
package tcyl.com.citychatapp.entityd;

import java.util.List;

public class BaseArea {
    public List<Province> provinces;
}
