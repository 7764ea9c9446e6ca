package oracle.iam.oimupgrade.standalone.ui;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * The texts of the UI features that the upgrade impact report names (R2PS3UIUpgrade.UIFeature reads
 * "prefix_KEY"); the message texts are not part of the project, so each key gives back itself.
 */
public class R2PS3UIUpgradeMessages extends ResourceBundle {

    @Override
    protected Object handleGetObject(String key) {
        // Every key is found, so getString never throws MissingResourceException and gives the key
        // itself.
        return key;
    }

    @Override
    public Enumeration<String> getKeys() {
        // No keys are listed, even though every key resolves.
        return Collections.emptyEnumeration();
    }
}
