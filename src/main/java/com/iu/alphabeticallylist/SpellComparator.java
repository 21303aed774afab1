/*
 * Orders string elements by the pinyin spellings that SpellUtil.getSpell builds.
 */
package com.iu.alphabeticallylist;

import java.util.Comparator;

public class SpellComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
		return SpellUtil.getSpell((String) obj1).compareTo(
				SpellUtil.getSpell((String) obj2));
	}

}
