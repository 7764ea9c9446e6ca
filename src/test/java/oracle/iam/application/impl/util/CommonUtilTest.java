package oracle.iam.application.impl.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The advance flags that a provisioned attribute keeps once its IGNORE flag is taken out.
 */
public class CommonUtilTest {

    @Test
    public void ignoreIsTakenOutWhereverItStandsWithItsSeparator() {
        // IGNORE leaves with one adjacent comma whether it stands last, first or in the middle.
        // The remaining flags keep their order.
        assertEquals("TRUSTED", CommonUtil.generateFlagsWithoutIgnore("TRUSTED,IGNORE"));
        assertEquals("LOOKUP", CommonUtil.generateFlagsWithoutIgnore("IGNORE,LOOKUP"));
        assertEquals("LOOKUP,TRUSTED", CommonUtil.generateFlagsWithoutIgnore("LOOKUP,IGNORE,TRUSTED"));
    }
}
