package com.solrafen.snappii.application;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.exceptions.CustomizableAppBlockedException;
import com.solrafen.snappii.application.live.CustomAppInfoLoader;
import com.solrafen.snappii.application.live.CustomizableAppLoader;
import com.solrafen.snappii.application.live.CustomizedAppModule;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.activities.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.server.StandInServer;

/** The loader's refusals: a blocked app, a definition that doesn't parse. */
@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {

    /**
     * Set by customizableLoader, which both tests call, so stopServer has a server to stop once a
     * loader was built.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBlockedCustomizableAppIsNotLoaded() throws Exception {
        JsonObject definition = sampleDefinition();
        // A definition flagged blocked must make load throw CustomizableAppBlockedException.
        definition.addProperty("blocked", true);
        AppLoader loader = customizableLoader(definition);

        assertThrows(CustomizableAppBlockedException.class, loader::load);
        // A null app module afterwards shows that a refused load installed nothing.
        assertNull(SnappiiApplication.getInstance().getAppModule());
    }

    @Test
    public void aDefinitionThatDoesNotParseIsNotLoaded() throws Exception {
        JsonObject definition = sampleDefinition();
        // Without tabs the definition fails to parse; the test pins that failure as a
        // NullPointerException from load.
        definition.remove("tabs");
        AppLoader loader = customizableLoader(definition);

        assertThrows(NullPointerException.class, loader::load);
        assertNull(SnappiiApplication.getInstance().getAppModule());
    }

    private AppLoader customizableLoader(JsonObject definition) throws Exception {
        Path file = Files.createTempFile("definition", ".json");
        Files.write(file, definition.toString().getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(file);
        server.start();
        AppHost.pointAt(server);
        // The AppLoadRequest arguments are passed as they stand; the same module feeds both the
        // loader and its info loader.
        CustomizedAppModule module = new CustomizedAppModule(RuntimeEnvironment.getApplication(),
                NewSnappiiRequestor.getSharedInstance(), new AppLoadRequest(101, 2));
        return new CustomizableAppLoader(module, new CustomAppInfoLoader(module));
    }

    private static JsonObject sampleDefinition() throws Exception {
        // Reads the file anew on each call, so each test changes its own copy of the definition.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DEFINITION)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
