/*
 * Manages the stored Person rows through the shared SQLTools compartment. deleteAllPut clears the
 * table and then saves one person, getPerson reads the first row, and deletePerson and deleteAll
 * remove one row or every row. Exceptions in the two bulk methods are printed and swallowed.
 */
package cn.garvitix.wanxue.db;

import android.app.Activity;

import cn.garvitix.wanxue.bean.Person;

import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * 
* @ClassName: PersonDB 
* @Description: 用户信息表
 */
public class PersonDB {

	public static QueryResultIterable<Person> deleteAllPut(Activity activity, Person person) {
		QueryResultIterable<Person> itr = null;
		try{
			DatabaseCompartment	compartment = SQLTools.getInstance(activity);
			// A null selection removes every Person row before the new one is written. If put then
			// throws, the table is left empty and the exception is only printed.
			compartment.delete(Person.class, null);  
			compartment.put(person);
		}catch ( Exception e) {
			e.printStackTrace();
		}
		finally{
			if (itr != null) {
				itr.close();
			}

		}
		return itr;
	}

	public static Person getPerson(Activity activity){
		DatabaseCompartment compartment = SQLTools.getInstance(activity);
		DatabaseCompartment.QueryBuilder<Person> somePeople = compartment.query(Person.class);
		// Returns the first row in the table, or null if the table is empty.
		return somePeople.get();
	}

	public static void deletePerson(Activity activity, Person person) {
		DatabaseCompartment compartment = SQLTools.getInstance(activity);
		compartment.delete(person);
	}

	public static void deleteAll(Activity activity) {
		QueryResultIterable<Person> itr = null;
		try{
			DatabaseCompartment	compartment = SQLTools.getInstance(activity);
			DatabaseCompartment.QueryBuilder<Person> builder = compartment.query(Person.class);
			itr = builder.query();
			// Deletes row by row while the query iterator is still open; the finally block closes
			// it even if a delete throws.
			for(Person person : itr) {
				boolean deleted = compartment.delete(person);
				System.out.println(deleted);
			}
		}catch ( Exception e) {
			e.printStackTrace();
		}
		finally{
			if (itr != null) {
				itr.close();
			}

		}

	}

}
