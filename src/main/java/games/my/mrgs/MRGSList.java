package games.my.mrgs;

import java.util.ArrayList;

/**
 * A JSON array's values; nested objects are MRGSMap, arrays MRGSList.
 */
public class MRGSList extends ArrayList<Object> {
}
