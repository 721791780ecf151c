// Stand-in for the game's client end of a connection; the real game is not served here.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    private final ServerGamePacketListenerImpl serverSide;

    public Connection(ServerGamePacketListenerImpl serverSide) {
        this.serverSide = serverSide;
    }

    /** Closes the connection from the client side, with the reason shown. */
    public void disconnect(Component reason) {
        serverSide.disconnect(reason);
    }
}
