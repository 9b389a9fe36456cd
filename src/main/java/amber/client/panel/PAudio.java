/*
 * Plays, loops and stops an audio clip whose path is resolved against the base component's code
 * base. The control has no visual object, so the parent never places it in a layout. The initial
 * parameter and the server commands all load clips through getAudio, which stops the current clip
 * before replacing it. Command 84 returns the last stored path.
 */
package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This is the very basic version of a class to play an audio file.
 */
public class PAudio extends BaseControl {

	private AudioClip audioClip = null;
	private String audioPath = new String();

	/** initialize component. */
	public void init(
		RContainer container,
		int[] coords,
		String parameterString) {
		// Cleared before BaseControl.init so this control is treated as non-visual.
		super.visualObject = null;
		super.init(container, coords, parameterString);
	}

	/** get parameters from HTML. 
     * The parameter is the path of an audio clip to load initially. */
	public void parseParameters(String param) {
		if (param != null) {
			getAudio(param);
		}
	}
	
   	/** attach event code. */
   	public void addListeners( BaseComponent comp ) { super.addListeners( comp ); }
	
	public void getAudio(String uri) {
		// An empty path is ignored and the current clip stays. A malformed URL prints a message
		// and clears both clip and path, after the previous clip has already been stopped.
		if (uri.length() >= 1) {
			audioPath = uri;
			if (audioClip != null)
				audioClip.stop();
			try {
				BaseComponent base = findBaseComponent();
				URL url = new URL(base.getCodeBase(), uri);
				audioClip = base.getAudioClip(url);
			} catch (MalformedURLException e) {
				System.out.println("Malformed URL: " + uri);
				audioClip = null;
				audioPath = "";
			}
		}
	}

   	public void processPacket( Packet packet )
   	{
	// BaseControl handles the packet first, and the command is then also checked here.
	super.processPacket( packet );
	try
	{
    switch( packet.getCommand() )
    {
      case 80: { // setAudioClip(URL)
        
		// The path is stored before loading, so an empty string replaces audioPath while getAudio
		// keeps the old clip.
		audioPath = dataDecoder.readLongUTF();
		getAudio(audioPath);
        break;
      }
      case 81: { // play()
        
		// Play and loop load a new path only when the packet carries data; otherwise they reuse
		// the current clip, and do nothing if none is loaded.
		if (packet.getDataLength() > 0) {
			audioPath = dataDecoder.readLongUTF();
			getAudio(audioPath);
		}
		
		if (audioClip != null)
			audioClip.play();
        break;
      }
      case 82: { // loop()
        
		if (packet.getDataLength() > 0) {
			audioPath = dataDecoder.readLongUTF();
			getAudio(audioPath);
		}
		
		if (audioClip != null)
			audioClip.loop();
		break;
      }
      case 83: { // stop()
		if (audioClip != null)
			audioClip.stop();		
        break;
      }
      case 84: { // getPath()
        // Replies with command 85 carrying audioPath, which is empty when nothing has loaded or
        // the last URL was malformed.
        encoderBytes.reset();
        Packet returnPacket = new Packet( (byte) 85, Packet.ServerId,
                                          getId(), false );
		dataEncoder.writeLongUTF(audioPath);
        returnPacket.setData( encoderBytes.toByteArray() );
        forwardPacket( returnPacket );
        break;
      }      
      default: return;
    }
	} catch( Exception e ) { e.printStackTrace(); }
  }
}
