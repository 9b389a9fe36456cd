package amber.client.panel;

import amber.awt.FloatButton;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.AmberInputStream;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Button whose label, images, colours and layout are set from parameters or packets.
 */
public class PFloatButton extends BaseControl
{

	public void init(RContainer parentContainer, int[] coords, String parameterString)
	{
		// Create the visual component.
		visualObject = new FloatButton();

		// Set up the control
		super.init(parentContainer, coords, parameterString);
	}

	/**
	 * Parse any parameters passed to us and set up the component accordingly.
	 * Parameters are (1) Button label, (2) enabled image, (3) disabled image
	 */
	public void parseParameters(String parameters)
	{
		// If the parameter string is null then we don't extract any information.
		if (parameters != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(parameters, "|");

			if (tokenizer.hasMoreTokens())
				((FloatButton) visualObject).setLabel( tokenizer.nextToken() );

			if (tokenizer.hasMoreTokens())
				setImage( tokenizer.nextToken(), true);

			if (tokenizer.hasMoreTokens())
				setImage( tokenizer.nextToken(), false);
		}
	}

	/**
	 * Add listeners to the supplied 'baseComponent' for events supported
	 * by this component that appear in the 'eventEnabled' array.
	 */
	public void addListeners(BaseComponent baseComponent)
	{
		super.addListeners(baseComponent);

		((FloatButton) visualObject).removeActionListener(this);

		// The listener is removed first so repeated calls never add it twice; it is re-added only
		// while slot 0 is enabled.
		if (eventEnabled[ 0 ])
			((FloatButton) visualObject).addActionListener(this);
	}

	/**
	 * Process the information from the passed packet
	 */
	public void processPacket(Packet packet)
	{
		// The base class handles every packet before the button-specific commands.
		super.processPacket(packet);

		try
		{
			switch (packet.getCommand())
			{
			case 80 :
				((FloatButton) visualObject).setLabel( dataDecoder.readLongUTF() );
				break;
			case 81 :
				encoderBytes.reset();

				Packet pack = new Packet((byte) 82, Packet.ServerId, getId(), false);

				dataEncoder.writeLongUTF( ((FloatButton) visualObject).getLabel() );

				pack.setData( encoderBytes.toByteArray() );
				forwardPacket(pack);
				break;
			case 83 :
				setImage(dataDecoder, true);
				break;
			case 84 :
				setImage(dataDecoder, false);
				break;
			case 85 :
				((FloatButton) getVisualObject()).setButtonType(dataDecoder.readInt());
				break;
			case 86 :
				boolean state = dataDecoder.readBoolean();
				((FloatButton) getVisualObject()).setButtonState(state);
				break;
			case 87 :
				// Color(int) takes packed RGB with alpha forced opaque: 0xFF0000 is red.
				// Background is read before text colour.
				int   bColour = dataDecoder.readInt();
				Color backCol = new Color( bColour );
				int   tColour = dataDecoder.readInt();
				Color textCol = new Color( tColour );
				((FloatButton) getVisualObject()).setBackground(backCol);
				((FloatButton) getVisualObject()).setForeground(textCol);
				break;
			case 88 :
				((FloatButton) getVisualObject()).setOrientation(dataDecoder.readInt());
				break;
			case 89 :
				((FloatButton) visualObject).setAlignment(dataDecoder.readInt());
				break;
			case 90 :
				((FloatButton) visualObject).setMargin(dataDecoder.readInt());
				break;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Set the custom image displayed by the button. A flag
	 * determines whether this is the enabled or disabled image.
	 */
	protected void setImage(AmberInputStream in, boolean enabled)
	{
		Image image = getImage(in);

		// repaint follows so the new image shows at once.
		if (enabled)
			((FloatButton) visualObject).setEnabledImage(image);
		else
			((FloatButton) visualObject).setDisabledImage(image);

		((FloatButton) visualObject).repaint();
	}

	/**
	 * Set the custom image displayed by the button. A flag
	 * determines whether this is the enabled or disabled image.
	 */
	protected void setImage(String path, boolean enabled)
	{
		Image image = getImage(path);

		if (enabled)
			((FloatButton) visualObject).setEnabledImage(image);
		else
			((FloatButton) visualObject).setDisabledImage(image);

		((FloatButton) visualObject).repaint();
	}
}
