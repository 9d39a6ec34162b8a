/*
 * Drives the Astral threshold sync through posted network events and checks each connection's
 * close message. The server refuses handshakes before startServer and after stopServer. Once
 * started, it closes handshakes that did not register the channel and sends the curve to those
 * that did. The bytes it sent are replayed to a client connection, which must end up holding the
 * default formula's 30-level curve. A repeated packet, a packet on an unknown connection, a
 * wrongly sized packet, and a login with no packet each close their connection.
 */
package com.zalnevik.ecpatches.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalnevik.ecpatches.core.PatchSettings;
import com.zalnevik.ecpatches.core.patches.EditedClasses;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Consumer;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.network.FMLEventChannel;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import net.minecraftforge.fml.common.network.NetworkHandshakeEstablished;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.handshake.NetworkDispatcher;
import net.minecraftforge.fml.common.network.internal.FMLProxyPacket;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AstralPerkNetworkTest {
    /** Runs where PerkLevelManager is the AstralPerkLevelPatch-edited stand-in, as in a patched game. */
    @Test
    void theServerCurveReachesTheClientAndBadConnectionsAreClosed(@TempDir Path game) throws Exception {
        // Scenario is loaded through the edited-class loader and used only as a Consumer, a JDK
        // type both loaders share, so no cast to that loader's Scenario class is needed.
        // newInstance relies on Scenario's public no-argument constructor.
        @SuppressWarnings("unchecked")
        Consumer<Path> scenario = (Consumer<Path>) EditedClasses.astral("com.zalnevik.ecpatches.")
                .loadClass(Scenario.class.getName()).newInstance();
        scenario.accept(game);
    }

    public static final class Scenario implements Consumer<Path> {
        /**
         * This name is used both to fetch the channel from NetworkRegistry and to label the
         * replayed packets.
         */
        private static final String CHANNEL = "ect_astral_v1";
        /**
         * Set in accept after AstralPerkNetwork.initialize. The helpers below post to it, so they
         * work only after that point.
         */
        private FMLEventChannel channel;

        /**
         * Plays a client joining the server: an optional REGISTER of the channel, then the
         * established handshake on a new dispatcher. The caller inspects that dispatcher's manager
         * and sent packets.
         */
        private NetworkDispatcher handshake(boolean registered) {
            NetworkManager manager = new NetworkManager();
            if (registered) {
                channel.post(new FMLNetworkEvent.CustomPacketRegistrationEvent<>(manager,
                        Collections.singleton(CHANNEL), "REGISTER", Side.SERVER));
            }
            NetworkDispatcher dispatcher = new NetworkDispatcher(manager);
            channel.post(new FMLNetworkEvent.CustomNetworkEvent(new NetworkHandshakeEstablished(dispatcher, Side.SERVER)));
            return dispatcher;
        }

        /**
         * Returns a client-side connection on which the server has registered the channel.
         */
        private NetworkManager client() {
            NetworkManager manager = new NetworkManager();
            channel.post(new FMLNetworkEvent.CustomPacketRegistrationEvent<>(manager, Collections.singleton(CHANNEL),
                    "REGISTER", Side.CLIENT));
            return manager;
        }

        private static FMLProxyPacket packet(byte[] data) {
            return new FMLProxyPacket(new PacketBuffer(Unpooled.wrappedBuffer(data)), CHANNEL);
        }

        /**
         * Returns null while the connection is open, and otherwise the text of its close message.
         */
        private static String closed(NetworkManager manager) {
            return manager.closeMessage() == null ? null : manager.closeMessage().func_150260_c();
        }

        @Override
        public void accept(Path game) {
            Loader.setLoadedMods("astralsorcery");
            PatchSettings.load(game.toFile());
            AstralPerkNetwork.initialize();
            channel = NetworkRegistry.INSTANCE.channel(CHANNEL);
            // Before startServer, even a client that registered the channel is refused.
            assertEquals("ECT Astral thresholds are not ready on the server.", closed(handshake(true).manager));

            AstralPerkNetwork.startServer();
            NetworkDispatcher dispatcher = handshake(true);
            assertNull(closed(dispatcher.manager));
            assertEquals("This server requires ECT with Astral perk formula synchronization.",
                    closed(handshake(false).manager));

            // Copies the first sent packet's payload bytes so the same curve can be replayed on
            // the client side.
            byte[] sent = new byte[dispatcher.sent().get(0).payload().readableBytes()];
            dispatcher.sent().get(0).payload().readBytes(sent);
            NetworkManager client = client();
            channel.post(new FMLNetworkEvent.ClientCustomPacketEvent(client, packet(sent)));
            // After the packet, login must keep the connection open and leave the client hooks
            // holding the default formula's curve over 30 levels, the server's cap.
            MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientConnectedToServerEvent(client));
            assertNull(closed(client));
            assertEquals(AstralPerkCurve.calculate(AstralFormula.DEFAULT, 30).thresholds,
                    AstralPerkHooks.CLIENT.curve().thresholds);

            String failed = "ECT Astral threshold synchronization failed: ";
            channel.post(new FMLNetworkEvent.ClientCustomPacketEvent(client, packet(sent)));
            // A second packet on the same connection is refused.
            assertEquals(failed + "Duplicate Astral curve packet; live changes require a restart", closed(client));
            NetworkManager stale = new NetworkManager();
            // A connection that never registered the channel has no session, so its packet counts
            // as stale.
            channel.post(new FMLNetworkEvent.ClientCustomPacketEvent(stale, packet(sent)));
            assertEquals(failed + "Unexpected or stale Astral curve packet", closed(stale));
            NetworkManager oversized = client();
            // An 813-byte payload is refused because of its size.
            channel.post(new FMLNetworkEvent.ClientCustomPacketEvent(oversized, packet(new byte[813])));
            assertEquals(failed + "Invalid Astral curve packet size", closed(oversized));
            NetworkManager missing = client();
            // A client that registered but never received a packet is closed at login.
            MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientConnectedToServerEvent(missing));
            assertEquals("Server did not supply ECT Astral perk thresholds before login. Update ECT on both sides.",
                    closed(missing));

            AstralPerkNetwork.stopServer();
            // After stopServer, handshakes are refused again, as at the start.
            assertEquals("ECT Astral thresholds are not ready on the server.", closed(handshake(true).manager));
        }
    }
}
