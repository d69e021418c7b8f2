/*
 * Holds the learning constants: a group size and enums for group level, learn state and word
 * sources. Each enum has a static lookup that scans values() and returns null when nothing
 * matches.
 */
package cn.garvitix.wanxue.superword;

public class ConstantWords {

	public static final int StandardGoupSize = 12;

	public static boolean IgnoreGroup4 = true;

	public enum GroupLevel {
		standad(0, "标准组"), strengthen(1, "加强组"), hard(2, "难点组"), review(3, "复习组");
		public final int id;
		public final String name;

		private GroupLevel(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Linear search on id; for example 2 gives hard, and 4 gives null.
		 */
		public static GroupLevel parseint(int id) {
			GroupLevel[] values = GroupLevel.values();
			for (int i = 0; i < values.length; i++) {
				if (values[i].id == (id))
					return values[i];
			}
			return null;
		}
	}

	public enum LearnState {

		remenber(0), exam(1);

		public final int id;

		private LearnState(int id) {
			this.id = id;
		}

		public static LearnState parseInt(int id) {
			LearnState[] values = LearnState.values();
			for (int i = 0; i < values.length; i++) {
				if (values[i].id == (id))
					return values[i];
			}
			return null;
		}
	}

	/**
	 * The string name is the stored key, not the constant's Java name.
	 */
	public enum GroupWordSource {
		newGroup(0, "new_group"), errorStrengthen(1, "error_strengthen"), errorHard(
				2, "error_hard"), newPackage(3, "new_package");
		public int id;
		public String name;

		private GroupWordSource(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Matches the name field, so "error_hard" gives errorHard; an unknown or null string gives
		 * null.
		 */
		public static GroupWordSource parseString(String name) {
			GroupWordSource[] values = GroupWordSource.values();
			for (int i = 0; i < values.length; i++) {
				if (values[i].name.equals(name))
					return values[i];
			}
			return null;
		}

	}

	public enum StepWordSource {
		newGroup(0, "new_group"), errorStandard(1, "error_standard");
		public int id;
		public String name;

		private StepWordSource(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Same lookup as GroupWordSource, over just two values.
		 */
		public static StepWordSource parseString(String name) {
			StepWordSource[] values = StepWordSource.values();
			for (int i = 0; i < values.length; i++) {
				if (values[i].name.equals(name))
					return values[i];
			}
			return null;
		}

	}

}
