/*
 * Sets up, when Astral Sorcery is loaded, a dedicated channel over which the server sends its
 * Astral perk curve to each supporting client during the login handshake. initialize decides
 * whether to install. It throws when the perk formula patch is enabled but Astral Level Nerf is
 * present or the hooks fail verification; otherwise it logs and returns. startServer must follow
 * initialize so that serverCurve is set before handshakes arrive, because a null curve rejects
 * every joining client. Server-side registration events record which connections announced the
 * channel, and handshake uses that set to reject or feed each client, while client-side events
 * pass connections and received curves to AstralPerkHooks.CLIENT and close disconnects on failure.
 */
package com.zalnevik.ecpatches.runtime;

import com.zalnevik.ecpatches.core.PatchId;
import com.zalnevik.ecpatches.core.PatchSettings;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.network.FMLEventChannel;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import net.minecraftforge.fml.common.network.NetworkHandshakeEstablished;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.internal.FMLProxyPacket;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.LogManager;

public final class AstralPerkNetwork {
  /**
   * Matched against each peer's REGISTER list and used as the packet channel, so both sides must
   * use the same string or no client counts as supported.
   */
  private static final String CHANNEL = "ect_astral_v1";
  /**
   * Written by startServer and stopServer and read once per handshake into a local; volatile lets
   * network threads see the latest value, and null means not ready.
   */
  private static volatile AstralPerkCurve serverCurve;
  /**
   * Set only at the end of a successful initialize, so startServer prepares nothing when Astral
   * Sorcery is absent, the nerf mod is present or verification failed.
   */
  private static boolean installed;

  /**
   * Server-side connections whose REGISTER list named the channel. Weak keys let dropped
   * connections vanish, and the synchronized map guards access from network threads.
   */
  private final Set<NetworkManager> supportedClients =
      Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

  private AstralPerkNetwork() {}

  public static void initialize() {
    if (!Loader.isModLoaded("astralsorcery")) {
      return;
    }

    // Astral Level Nerf also changes perk leveling; the two cannot run together.
    if (Loader.isModLoaded("astral-level-nerf")) {
      // An enabled formula with the nerf mod present is a startup failure, not a skip.
      if (PatchSettings.current().enabled(PatchId.ASTRAL_PERK_FORMULA)) {
        throw new IllegalStateException(
            "Remove Astral Level Nerf before enabling ECT astralPerkLevelFormulaEnabled; both change perk leveling.");
      }
      LogManager.getLogger("EternalConfluenceTweaks")
          .info(
              "Astral formula disabled; leaving Astral Level Nerf in control of leveling without ECT synchronization");
      return;
    }

    try {
      AstralPerkHooks.verifyInstallation();
    } catch (IllegalStateException unsupported) {
      // A verification failure is fatal only when the formula is enabled; otherwise no channel is
      // registered and progression is left alone.
      if (PatchSettings.current().enabled(PatchId.ASTRAL_PERK_FORMULA)) {
        throw unsupported;
      }
      LogManager.getLogger("EternalConfluenceTweaks")
          .warn(
              "Astral formula disabled and synchronization hooks unavailable; leaving Astral progression unchanged",
              unsupported);
      return;
    }

    FMLEventChannel channel =
        NetworkRegistry.INSTANCE.newEventDrivenChannel(CHANNEL);
    // One instance receives both the channel's packet events and Forge bus events, so registration
    // and handshake share the same supportedClients set.
    AstralPerkNetwork events = new AstralPerkNetwork();
    channel.register(events);
    MinecraftForge.EVENT_BUS.register(events);
    // Set last, so an exception while registering above leaves startServer inert.
    installed = true;
  }

  public static void startServer() {
    if (installed) {
      serverCurve = AstralPerkHooks.prepareServer();
      AstralPerkHooks.activateServer(serverCurve);
    }
  }

  public static void stopServer() {
    serverCurve = null;
    // Runs even when nothing was installed; clearing serverCurve makes any later handshake reject
    // until startServer runs again.
    AstralPerkHooks.stopServer();
  }

  @SubscribeEvent
  public void registration(FMLNetworkEvent.CustomPacketRegistrationEvent<?> event) {
    // Only REGISTER counts; other operations are ignored, so a server-side connection stays in
    // supportedClients until it disconnects or is collected.
    if (!event.getOperation().equals("REGISTER")) {
      return;
    }

    boolean supported = event.getRegistrations().contains(CHANNEL);
    // The client records its connection whether or not the channel is listed, while the server
    // stores only supporting clients, so absence means unsupported.
    if (event.getSide() == Side.CLIENT) {
      AstralPerkHooks.CLIENT.observe(event.getManager(), supported);
    } else if (supported) {
      supportedClients.add(event.getManager());
    }
  }

  @SubscribeEvent
  public void handshake(FMLNetworkEvent.CustomNetworkEvent event) {
    if (!(event.getWrappedEvent() instanceof NetworkHandshakeEstablished)) {
      return;
    }
    NetworkHandshakeEstablished handshake =
        (NetworkHandshakeEstablished) event.getWrappedEvent();
    // Only the server decides on a finished handshake; client-side handshakes pass through
    // untouched.
    if (handshake.side != Side.SERVER) {
      return;
    }

    AstralPerkCurve curve = serverCurve;
    if (curve == null) {
      handshake.dispatcher.rejectHandshake(
          "ECT Astral thresholds are not ready on the server.");
      return;
    }

    // Clients without the channel may only join while the server uses the default curve.
    boolean supported = supportedClients.contains(handshake.dispatcher.manager);
    // A custom curve with an unsupported client rejects; a default curve with an unsupported
    // client joins with no packet; a supported client always receives the encoded curve.
    if (curve.custom && !supported) {
      handshake.dispatcher.rejectHandshake(
          "This server requires ECT with Astral perk formula synchronization.");
      return;
    }

    if (supported) {
      handshake.dispatcher.sendProxy(
          new FMLProxyPacket(
              new PacketBuffer(Unpooled.wrappedBuffer(curve.encode())), CHANNEL));
    }
  }

  @SubscribeEvent
  public void receive(FMLNetworkEvent.ClientCustomPacketEvent event) {
    try {
      int length = event.getPacket().payload().readableBytes();
      // Size is checked before allocating, so a 5-byte or 1000-byte payload fails without being
      // copied.
      if (length < 12 || length > 812) {
        throw new IllegalArgumentException("Invalid Astral curve packet size");
      }
      byte[] data = new byte[length];
      event.getPacket().payload().readBytes(data);
      AstralPerkCurve curve = AstralPerkCurve.decode(data);
      // Even with the channel present, a client running the nerf mod cannot accept a custom curve.
      if (curve.custom && Loader.isModLoaded("astral-level-nerf")) {
        throw new IllegalArgumentException("Remove Astral Level Nerf to join this server");
      }
      // False means CLIENT did not expect a curve on this connection, for example one arriving
      // after the connection was replaced.
      if (!AstralPerkHooks.CLIENT.accept(event.getManager(), curve)) {
        throw new IllegalArgumentException("Unexpected or stale Astral curve packet");
      }
      LogManager.getLogger("EternalConfluenceTweaks")
          .info(
              "Using server Astral perk thresholds: custom={}, cap={}, first={}, last={}; local formula ignored",
              curve.custom,
              curve.cap,
              curve.thresholds.get(1),
              curve.thresholds.get(curve.cap));
    } catch (IllegalArgumentException error) {
      // Any IllegalArgumentException, including one thrown by decode, disconnects with its
      // message.
      close(
          event.getManager(),
          "ECT Astral threshold synchronization failed: " + error.getMessage());
    } finally {
      // Released in finally so the payload is freed whether the curve was accepted, rejected or an
      // unexpected exception escaped.
      event.getPacket().payload().release();
    }
  }

  @SubscribeEvent
  public void connected(FMLNetworkEvent.ClientConnectedToServerEvent event) {
    AstralPerkHooks.CLIENT.observe(event.getManager(), false);
    // If CLIENT still reports waiting for this connection at login, the expected curve never
    // arrived before the client finished connecting.
    if (AstralPerkHooks.CLIENT.waiting(event.getManager())) {
      close(
          event.getManager(),
          "Server did not supply ECT Astral perk thresholds before login. Update ECT on both sides.");
    }
  }

  @SubscribeEvent
  public void disconnected(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
    AstralPerkHooks.CLIENT.end(event.getManager());
  }

  @SubscribeEvent
  public void serverDisconnected(FMLNetworkEvent.ServerDisconnectionFromClientEvent event) {
    // Removed explicitly so the entry does not linger until the weak key is collected.
    supportedClients.remove(event.getManager());
  }

  @SubscribeEvent
  public void unexpectedClientPacket(FMLNetworkEvent.ServerCustomPacketEvent event) {
    // Released first because the payload is never read before the connection is closed.
    event.getPacket().payload().release();
    close(
        event.getManager(),
        "ECT Astral perk thresholds are server-authoritative; client updates are not accepted.");
  }

  private static void close(NetworkManager manager, String message) {
    // Shared by client and server handlers; logs the message, passes it to the manager, then ends
    // that manager in CLIENT.
    LogManager.getLogger("EternalConfluenceTweaks").error(message);
    manager.func_150718_a(new TextComponentString(message));
    AstralPerkHooks.CLIENT.end(manager);
  }
}
