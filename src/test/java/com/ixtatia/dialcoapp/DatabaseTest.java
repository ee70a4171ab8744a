/*
 * Fetches the units and the receiver tree from the server with blocking Request calls, writes them
 * into the local SQLite helper twice, and checks lookups by id, phone number and parent id. The
 * second pass stores the same rows with one receiver's last name and one master group's name
 * changed. So the counts show rows are replaced rather than added, and the names show the second
 * write wins.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local copy of the units: stored, stored again, read back by id, phone and parent. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestBase {

    @Test
    public void unitsAreStoredUpdatedAndReadBack() throws Exception {
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        // Its answer is not kept; only the units and tree answers fetched next are written to the
        // database.
        new Request().getUncalledReceiver(DEMO, DEMO_PASSWORD, contact(2, "mastergroup")).executeSynchronous();
        JSONObject units = new Request().getUnits(DEMO, DEMO_PASSWORD).executeSynchronous();
        JSONObject tree = new Request().getReceivers(DEMO, DEMO_PASSWORD).executeSynchronous();

        // The edits at the end of the first pass only take effect in the second pass, which must
        // overwrite the first rows, leaving 3 receivers and 2 master groups rather than twice as
        // many.
        for (int pass = 0; pass < 2; pass++) {
            db.StoreUnitsIntoDB(units.getJSONArray("units"));
            db.StoreMasterGroupsIntoDB(tree.getJSONArray("mastergroups"));
            db.StoreBusinessUnitsIntoDB(tree.getJSONArray("businessunits"));
            db.StoreReceiversIntoDB(tree.getJSONArray("receivers"));
            tree.getJSONArray("receivers").getJSONObject(0).put("lastname", "Dupond");
            tree.getJSONArray("mastergroups").getJSONObject(0).put("name", "Clinique du Lac");
        }

        assertEquals(6, db.getAllContacts().size());
        assertEquals("businessunit", db.getContactByNumber("0140000010").getType());
        // An unknown phone number yields null rather than throwing, as the unknown receiver id 99
        // does at the end.
        assertNull(db.getContactByNumber("0600000000"));
        assertEquals(2, db.getAllMasterGroups().size());
        assertEquals("Clinique du Lac", db.getMasterGroupById(1).getName());
        assertEquals("0140000003", db.getMasterGroupById(1).getLignePatient());
        assertEquals("Médecine générale", db.getBusinessUnitById(3).getName());
        assertEquals(2, db.getBusinessUnitByMasterGroupId(2).size());
        assertEquals(3, db.getAllReceivers().size());
        assertEquals("Dupond", db.getReceiverById(1).getLast_name());
        assertEquals(3, db.getReceiverById(4).getBusinessunit_id());
        assertEquals(2, db.getReceiverByBusinessUnitId(1).size());
        assertNull(db.getReceiverById(99));
    }

    /**
     * Only the id and type are filled; the other three strings are left empty.
     */
    private static com.ixtatia.dialcoapp.bdd.Contact contact(int id, String type) {
        return new com.ixtatia.dialcoapp.bdd.Contact(id, "", "", type, "");
    }
}
