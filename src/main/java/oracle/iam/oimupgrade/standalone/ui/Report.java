/*
 * Writes one report file per compileReport call. Each call builds and initialises a fresh Velocity
 * engine that loads templates only from the class path. It then merges the template named at
 * construction with the data map into fileName under reportDir, in UTF-8, replacing any file
 * already there.
 */
package oracle.iam.oimupgrade.standalone.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * A report of the upgrade: the Velocity template of the class path given, merged with the report's
 * data into the file given of the report directory.
 */
public class Report {

    private final String reportDir;

    private final String template;

    private final String fileName;

    public Report(String reportDir, String template, String fileName) {
        this.reportDir = reportDir;
        this.template = template;
        this.fileName = fileName;
    }

    public void compileReport(Map<String, Object> data) throws Exception {
        VelocityEngine engine = new VelocityEngine();
        engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.init();
        // The file is opened and emptied before the template is loaded, so a template that can't
        // be found still leaves an empty file behind.
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(reportDir, fileName)), "UTF-8");
        try {
            engine.getTemplate(template, "UTF-8").merge(new VelocityContext(data), out);
        } finally {
            out.close();
        }
    }
}
