// Stand-in for the JSR-234 API (AMMS): a return type of GlobalManager only.
package javax.microedition.amms;

public interface SoundSource3D {
}
