// Stand-in for Architectury's dev.architectury.utils.Env (Architectury is not served by a registry): client or server side.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
