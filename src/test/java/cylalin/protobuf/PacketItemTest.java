/*
 * Round-trips PacketItem through toBuffer and read over a byte stream. The command, user id and
 * body must come back for a guest, for a heartbeat with no body, and for a signed-in user whose
 * body is encrypted. Shared state picks the case: GlobalCurrentData.GUEST_ID and the app's current
 * login user. Both must be set before the packets are built.
 */
package cylalin.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.UserItem;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cylalin.XyhPbCs;

@RunWith(RobolectricTestRunner.class)
public class PacketItemTest {

	/**
	 * One chat message, built anew for each test and used as the body throughout.
	 */
	private final XyhPbCs.ReqChatMessage message = XyhPbCs.ReqChatMessage.newBuilder()
			.setProgrammeId(9).setContent("hello").build();

	/**
	 * Clears the login user after each test so the next one builds guest packets.
	 */
	@After
	public void logout() {
		GlobalApplication.getInstance().setCurrentLoginUser(null);
	}

	@Test
	public void packetsReadBackWithTheirHeadAndBody() throws Exception {
		// The guest id is a numeric string, and the uid read back must be 37.
		GlobalCurrentData.GUEST_ID = "37";
		byte[] buffer = new PacketItem(XyhPbCs.CmdType._ReqChatMessage, message).toBuffer();
		// A guest's body goes out as it is, after the 16-byte head.
		assertArrayEquals(message.toByteArray(), Arrays.copyOfRange(buffer, PacketItem.PACKED_HEAD_LENGHT, buffer.length));
		PacketItem read = PacketItem.read(new ByteArrayInputStream(buffer));
		assertEquals(XyhPbCs.CmdType._ReqChatMessage_VALUE, read.getCmd());
		assertEquals(37, read.getUid());
		assertEquals(message, XyhPbCs.ReqChatMessage.parseFrom(read.getBody()));

		// A heartbeat is a head alone.
		PacketItem beat = PacketItem.read(new ByteArrayInputStream(
				new PacketItem(XyhPbCs.CmdType._ReqHeartBeat, null).toBuffer()));
		assertEquals(XyhPbCs.CmdType._ReqHeartBeat_VALUE, beat.getCmd());
		assertNull(beat.getBody());

		// A signed-in user's body is encrypted with the session and decrypted on reading.
		UserItem user = new UserItem();
		user.id = 5;
		user.session = "session-key";
		GlobalApplication.getInstance().setCurrentLoginUser(user);
		// Built after the login user is set, so the head must carry user id 5 and the body must
		// differ from the plain message bytes.
		buffer = new PacketItem(XyhPbCs.CmdType._ReqChatMessage, message).toBuffer();
		assertFalse(Arrays.equals(message.toByteArray(), Arrays.copyOfRange(buffer, PacketItem.PACKED_HEAD_LENGHT, buffer.length)));
		read = PacketItem.read(new ByteArrayInputStream(buffer));
		assertEquals(5, read.getUid());
		assertEquals(message, XyhPbCs.ReqChatMessage.parseFrom(read.getBody()));
	}

	@Test
	public void aCutPacketIsRefused() {
		byte[] buffer = new PacketItem(XyhPbCs.CmdType._ReqChatMessage, message).toBuffer();
		// Ten bytes are fewer than the head, and one byte short leaves the body incomplete. Both
		// reads must throw EOFException instead of returning a partial packet.
		assertThrows(EOFException.class, () -> PacketItem.read(new ByteArrayInputStream(buffer, 0, 10)));
		assertThrows(EOFException.class, () -> PacketItem.read(new ByteArrayInputStream(buffer, 0, buffer.length - 1)));
	}

}
