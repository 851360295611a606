// Stand-in for the form platform's card plug-in base.
package kd.bos.card.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class DemoCardPlugin extends AbstractFormPlugin {
}
