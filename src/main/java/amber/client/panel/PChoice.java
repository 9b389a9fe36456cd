package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.Choice;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Server-driven AWT Choice. Item lists arrive as "|"-separated parameters or as packets; selection
 * queries are answered with packets to the server.
 */
public class PChoice extends BaseControl
{

	public void init(RContainer parentContainer, int[] coords, String parameterString)
	{
		// Create the visual object
		visualObject = new Choice();
		// visualObject is assigned before super.init; every method below casts it to Choice.
		super.init(parentContainer, coords, parameterString);
	}

	/**
	 * Parse any parameters passed to us and set up the component accordingly.
	 */
	public void parseParameters(String parameters)
	{
		// If the parameter string is null then we don't extract any information.
		if (parameters != null)
		{
			// StringTokenizer skips empty tokens, so "a||b" adds two items and an empty string
			// adds none.
			StringTokenizer tokenizer = new StringTokenizer(parameters, "|");

			while (tokenizer.hasMoreTokens())
				((Choice) visualObject).add( tokenizer.nextToken() );
		}
	}

	/**
	 * Add listeners to the supplied 'baseComponent' for events supported
	 * by this component that appear in the 'eventEnabled' array.
	 */
	public void addListeners(BaseComponent baseComponent)
	{
		super.addListeners(baseComponent);

		((Choice) visualObject).removeItemListener(this);

		// The listener is removed first so repeated calls never register it twice; it is re-added
		// only while event slot 10 is enabled.
		if (eventEnabled[ 10 ])
			((Choice) visualObject).addItemListener(this);
	}

	/**
	 * Process the information from the passed packet
	 */
	public void processPacket(Packet packet)
	{
		super.processPacket(packet);

		// The base class sees every packet first. Commands not listed fall through untouched.
		// Errors are only printed, so a short payload can leave a half-applied change.
		try
		{
			switch (packet.getCommand())
			{
			case 80 :
				((Choice) visualObject).removeAll();
				break;
			case 81 :
				addItems(packet.getData());
				break;
			case 82 :
				((Choice) visualObject).removeAll();
				addItems(packet.getData());
				break;
			case 83 :
				// The encoder buffer is shared, so it is cleared before every reply or stale bytes
				// would be sent.
				encoderBytes.reset();

				Packet pack = new Packet((byte) 84, Packet.ServerId, getId(), false);

				dataEncoder.writeInt( ((Choice) visualObject).getSelectedIndex() );

				pack.setData( encoderBytes.toByteArray() );
				forwardPacket(pack);
				break;
			case 85 :
				encoderBytes.reset();

				Packet pack2 = new Packet((byte) 86, Packet.ServerId, getId(), false);

				dataEncoder.writeLongUTF( ((Choice) visualObject).getSelectedItem() );

				pack2.setData( encoderBytes.toByteArray() );
				forwardPacket(pack2);
				break;
			case 87 :
				// Payload order is index, then item text.
				int i = dataDecoder.readInt();
				String item = dataDecoder.readLongUTF();

				((Choice) visualObject).insert(item, i);
				break;
			case 88 :
				i = dataDecoder.readInt();
				((Choice) visualObject).remove(i);
				break;
			case 89 :
				((Choice) visualObject).select( dataDecoder.readInt() );
				break;
			case 90 :
				((Choice) visualObject).select( dataDecoder.readLongUTF() );
				break;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Reads long UTF strings from dataDecoder until it is drained, so the items must be the whole
	 * payload. An empty payload adds nothing.
	 */
	private final void addItems(byte[] data) throws IOException
	{
		while( dataDecoder.available() > 0)
		{
			((Choice) visualObject).add(dataDecoder.readLongUTF());
		}
	}
}
