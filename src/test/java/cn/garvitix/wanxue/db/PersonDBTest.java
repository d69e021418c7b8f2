/*
 * Checks two single-row stores against a fresh database for each test. A second user put replaces
 * the first, and a wipe leaves no user. The data version reads as 1.0.0 when nothing is saved, and
 * after that it reads as the latest save.
 */
package cn.garvitix.wanxue.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.update.DataVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database: one stored user at most, and the data version that starts at 1.0.0. */
@RunWith(RobolectricTestRunner.class)
public class PersonDBTest {

	@Before
	public void freshDatabase() {
		// SQLTools keeps its compartment in a static; each test has a new database
		SQLTools.mWithDatabase = null;
	}

	private static Person person(String name) {
		Person p = new Person();
		p.setUsername(name);
		p.setRegionID("110000");
		return p;
	}

	@Test
	public void storedUserIsReplacedAndWipedOnLogout() {
		// The activity is only constructed, never created, and serves just as the context for the
		// store calls.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		PersonDB.deleteAllPut(activity, person("student01"));
		PersonDB.deleteAllPut(activity, person("student02"));
		assertEquals("student02", PersonDB.getPerson(activity).getUsername());
		// The table holds one row after two puts, so the second put replaced the first instead of
		// adding to it.
		assertEquals(1, SQLTools.getInstance(activity).query(Person.class).list().size());

		PersonDB.deleteAll(activity);
		assertNull(PersonDB.getPerson(activity));
	}

	@Test
	public void dataVersionStartsAtFirstReleaseAndKeepsOneRow() {
		assertEquals("1.0.0", new DataVersion(RuntimeEnvironment.getApplication()).getVersionCode());
		for (String v : new String[] { "1.0.1", "1.0.2" }) {
			DataVersion version = new DataVersion();
			version.setVersionCode(v);
			version.saveToDB(RuntimeEnvironment.getApplication());
		}
		// Two saves still read back as the last one, not the first.
		assertEquals("1.0.2", new DataVersion(RuntimeEnvironment.getApplication()).getVersionCode());
	}
}
