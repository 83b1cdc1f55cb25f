// Stand-in for the Iris shader API entry point net.irisshaders.iris.api.v0.IrisApi (Iris is not served by a
// registry), shaped as the mod reflects it (getInstance().getConfigurator().setShaderPack(name)): records the
// shader pack that was set ("off" turns shaders off) and prints it.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private final Configurator configurator = new Configurator();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public Configurator getConfigurator() {
        return configurator;
    }

    public static final class Configurator {
        private volatile String shaderPack = "off";

        public void setShaderPack(String name) {
            shaderPack = name;
            System.out.println("[iris] shader pack: " + name);
        }

        /** Host: the shader pack set last ("off" when none). */
        public String shaderPack() {
            return shaderPack;
        }
    }
}
