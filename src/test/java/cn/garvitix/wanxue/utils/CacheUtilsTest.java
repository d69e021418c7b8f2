package cn.garvitix.wanxue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.garvitix.wanxue.bean.Notice;
import cn.garvitix.wanxue.bean.Person;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline cache: objects and lists kept per key until deleted; a missing key reads as null. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

	@Test
	public void keepsObjectsPerKeyUntilDeleted() {
		CacheUtils<Person> persons = new CacheUtils<Person>();
		Person p = new Person();
		p.setUsername("student01");
		persons.addCache("person", p);
		Notice n = new Notice();
		n.setName("开学通知");
		CacheUtils<Notice> notices = new CacheUtils<Notice>();
		notices.addCache("notice", new ArrayList<Notice>(Arrays.asList(n)));

		assertEquals("student01", persons.getCacheOne("person").getUsername());
		assertEquals("开学通知", notices.getCacheCollection("notice").iterator().next().getName());
		assertNull(persons.getCacheOne("nobody"));

		// Deleting one key is static and reaches entries added through any instance, while other
		// keys' entries stay.
		CacheUtils.deleteOne("person");
		assertNull(persons.getCacheOne("person"));
		assertEquals(1, notices.getCacheCollection("notice").size());

		// Wiping empties every key; the instances stay usable afterwards.
		CacheUtils.deleteAllCache();
		assertNull(notices.getCacheCollection("notice"));
		// the cache works again after being wiped (as after a login)
		persons.addCache("person", p);
		assertEquals("student01", persons.getCacheOne("person").getUsername());
	}

	@Test
	public void aFileOfAnotherClassInTheSharedFolderReadsAsNull() throws Exception {
		// Entries are files named by their key in this folder, so this file is what
		// getCacheCollection("notice") reads.
		File dir = new File(FileUtil.getBooksDir() + "/cache");
		dir.mkdirs();
		// the folder is on shared storage, where another app may write any serialized object
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "notice")))) {
			out.writeObject(new ArrayList<Object>(Arrays.asList(new Date(0))));
		}
		// The file holds a list of Date, not Notice, and reads as null instead of handing back
		// objects of the wrong class.
		assertNull(new CacheUtils<Notice>().getCacheCollection("notice"));
	}
}
