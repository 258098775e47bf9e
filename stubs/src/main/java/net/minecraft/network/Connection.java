// Stand-in for net.minecraft.network.Connection: a network connection (there is no network here).
package net.minecraft.network;

public class Connection {
}
