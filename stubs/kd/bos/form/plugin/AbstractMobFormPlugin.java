// Stand-in for the form platform's mobile form plug-in base.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
