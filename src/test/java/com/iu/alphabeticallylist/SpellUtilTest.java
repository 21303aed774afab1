/*
 * Checks that converterToFirstSpell keeps an initial it cannot convert: "Émile" gives "É".
 */
package com.iu.alphabeticallylist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpellUtilTest {

    @Test
    public void firstSpellKeepsACharacterThatHasNoPinyin() {
        assertEquals("É", SpellUtil.converterToFirstSpell("Émile"));
    }
}
