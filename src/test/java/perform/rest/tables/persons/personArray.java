package perform.rest.tables.persons;

/** The array class of the test's person table; a GET of one record only checks that it is there. */
public class personArray {
}
