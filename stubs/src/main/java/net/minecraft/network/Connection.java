// Stand-in for net.minecraft.network.Connection: skeleton, members added as the mod calls them.
package net.minecraft.network;

public class Connection {
}
