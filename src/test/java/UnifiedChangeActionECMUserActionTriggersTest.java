/*
 * JUnit tests for UnifiedChangeActionECMUserActionTriggers_mxJPO, built like the other trigger
 * tests. Each test opens a database with Db.open, calls one method per case, and checks the
 * returned code, the values read back and the collected notices and mails in call order.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

import matrix.db.Context;

public class UnifiedChangeActionECMUserActionTriggersTest {
	private static final String CA = "type=Change Action";
	private final UnifiedChangeActionECMUserActionTriggers_mxJPO jpo = new UnifiedChangeActionECMUserActionTriggers_mxJPO();

	/**
	 * Parses with the same US 12-hour pattern the change action uses for its dates ("a" adds
	 * AM/PM). The date must lie within 5000 ms of now, so it must have been set during this call.
	 * The date string serves as the failure message.
	 */
	private static void assertNow(String date) throws Exception {
		long time = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(date).getTime();
		assertTrue(date, Math.abs(System.currentTimeMillis() - time) < 5000);
	}

	@Test
	public void setActualStartDate() throws Exception {
		Context ctx = Db.open("[ca1]", CA);
		assertEquals(0, jpo.setActualStartDate(ctx, Db.args("ca1")));
		assertNow(ctx.get("ca1", "attribute[Actual Start Date]"));
	}

	@Test
	public void promoteRealizedToApproved() throws Exception {
		// ca1 realizes FROZEN p1. ca2 realizes FROZEN p2 plus "gone", which has no block. ca3
		// realizes OBSOLETE p3.
		Context ctx = Db.open("[ca1]", CA, "from[Realized]=p1", "[p1]", "current=FROZEN", "[ca2]", CA, "from[Realized]=p2,gone",
				"[p2]", "current=FROZEN", "[ca3]", CA, "from[Realized]=p3", "[p3]", "current=OBSOLETE");
		assertEquals(0, jpo.promoteRealizedToApproved(ctx, Db.args("ca1")));
		// The missing object makes ca2 fail.
		assertEquals(1, jpo.promoteRealizedToApproved(ctx, Db.args("ca2")));
		assertEquals(1, jpo.promoteRealizedToApproved(ctx, Db.args("ca3")));
		// p2 is still FROZEN after ca2's failure, so nothing may be promoted when any realized
		// object fails.
		assertEquals(asList("RELEASED", "FROZEN", "OBSOLETE"), asList(ctx.get("p1", "current"), ctx.get("p2", "current"), ctx.get("p3", "current")));
		// Only the missing object yields a notice. The OBSOLETE case returns 1 silently.
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ObjectNotAccesible")), ctx.getMessages());
	}

	@Test
	public void autopromoteForStandaloneCa() throws Exception {
		// ca1 is a standalone change action In Approval. ca2 is In Approval under the change order
		// co1.
		Context ctx = Db.open("[ca1]", CA, "current=In Approval", "[ca2]", CA, "current=In Approval", "to[Change Action]=co1",
				"[co1]", "type=Change Order");
		assertEquals(0, jpo.autopromoteForStandaloneCa(ctx, Db.args("ca1")));
		assertEquals(0, jpo.autopromoteForStandaloneCa(ctx, Db.args("ca2")));
		// Only the standalone change moves to Approved.
		assertEquals(asList("Approved", "In Approval"), asList(ctx.get("ca1", "current"), ctx.get("ca2", "current")));
	}

	@Test
	public void setActualCompletionDate() throws Exception {
		Context ctx = Db.open("[ca1]", CA);
		// The user is captured before the call so that any switch of user inside the method can be
		// seen to be undone.
		String user = ctx.getUser();
		assertEquals(0, jpo.setActualCompletionDate(ctx, Db.args("ca1")));
		assertNow(ctx.get("ca1", "attribute[Actual Completion Date]"));
		assertEquals(user, ctx.getUser());
	}

	@Test
	public void ChangeActionOfficialize() throws Exception {
		// p1 carries ca1 as its Change Id before officialization.
		Context ctx = Db.open("[ca1]", CA, "from[Realized]=p1", "[p1]", "attribute[Change Id]=ca1");
		assertEquals(0, jpo.ChangeActionOfficialize(ctx, Db.args("ca1")));
		assertEquals("", ctx.get("p1", "attribute[Change Id]"));
	}

	@Test
	public void notifyOnComplete() throws Exception {
		Context ctx = Db.open("[ca1]", CA, "owner=alice");
		// Arguments: change, subject key, body key, bundle.
		assertEquals(0, jpo.notifyOnComplete(ctx, Db.args("ca1", "UnifiedChangeMgt.Notice.CaOnHold",
				"UnifiedChangeMgt.Notice.CaCrOnly", "emxEnterpriseChangeMgtStringResource")));
		// The owner's mail reads "mail to alice: ", then the subject text, " - ", and the body
		// text.
		assertEquals(asList("mail to alice: " + Db.text("UnifiedChangeMgt.Notice.CaOnHold") + " - "
				+ Db.text("UnifiedChangeMgt.Notice.CaCrOnly")), ctx.getMessages());
	}

	@Test
	public void ChangeActionAutomatizedActions() throws Exception {
		// ca1 realizes FROZEN p1. ca2 realizes p2 (Bolt), already controlled by another change
		// ca9. ca3 is Complete and linked by chgdecomposition under co1, which is In Work.
		Context ctx = Db.open("[ca1]", CA, "current=In Work", "from[Realized]=p1", "[p1]", "current=FROZEN",
				"[ca2]", CA, "current=In Work", "from[Realized]=p2", "[p2]", "name=Bolt", "attribute[Change Id]=ca9",
				"[ca3]", CA, "current=Complete", "to[chgdecomposition]=co1", "[co1]", "type=Change Order", "current=In Work",
				"from[chgdecomposition]=ca3");
		assertEquals(0, jpo.ChangeActionAutomatizedActions(ctx, Db.args("ca1")));
		assertEquals(1, jpo.ChangeActionAutomatizedActions(ctx, Db.args("ca2")));
		// Completing ca3 is expected to move co1 to In Approval.
		assertEquals(0, jpo.ChangeActionAutomatizedActions(ctx, Db.args("ca3")));
		assertEquals(asList("RELEASED", "In Approval"), asList(ctx.get("p1", "current"), ctx.get("co1", "current")));
		assertEquals(asList(Db.notice("EnterpriseChangeMgt.Notice.AutomationFailedObjectAlreadyCCDetailed", "Bolt")), ctx.getMessages());
	}

	@Test
	public void checkTransferOwnershipAllowed() throws Exception {
		// ca1 has no modify access, ca2 is On Hold, ca3 is Complete and ca4 In Work. Each blocked
		// case has its own notice, in that order.
		Context ctx = Db.open("[ca1]", CA, "current.access[modify]=FALSE", "[ca2]", CA, "current=On Hold",
				"[ca3]", CA, "current=Complete", "[ca4]", CA, "current=In Work");
		for (String id : asList("ca1", "ca2", "ca3")) {
			assertEquals(1, jpo.checkTransferOwnershipAllowed(ctx, Db.args(id)));
		}
		assertEquals(0, jpo.checkTransferOwnershipAllowed(ctx, Db.args("ca4")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ChangeReadOnly"), Db.notice("UnifiedChangeMgt.Notice.ChangeOnHold"),
				Db.notice("UnifiedChangeMgt.Notice.ChangeActionTransferComplete")), ctx.getMessages());
	}

	@Test
	public void connectChangeDecomposition() throws Exception {
		Context ctx = Db.open("[co1]", "type=Change Order", "[ca1]", CA, "[p1]", "type=Part", "[cr1]", "type=Change Request");
		// A change order may take a change action, which links both ends.
		assertEquals(0, jpo.connectChangeDecomposition(ctx, Db.args("co1", "ca1")));
		// A part cannot be attached below a change action: the call returns 1 with the
		// InvalidAttachment notice.
		assertEquals(1, jpo.connectChangeDecomposition(ctx, Db.args("ca1", "p1")));
		// A Change Request as parent returns 0, yet no chgdecomposition link is made.
		assertEquals(0, jpo.connectChangeDecomposition(ctx, Db.args("cr1", "ca1")));
		assertEquals(asList("ca1", "co1", ""), asList(ctx.get("co1", "from[chgdecomposition]"), ctx.get("ca1", "to[chgdecomposition]"),
				ctx.get("cr1", "from[chgdecomposition]")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ChgDecomposition.InvalidAttachment")), ctx.getMessages());
	}

	@Test
	public void disconnectChangeDecomposition() throws Exception {
		Context ctx = Db.open("[co1]", "from[chgdecomposition]=ca1", "from[flowdown]=ca1", "[ca1]", "to[chgdecomposition]=co1",
				"to[flowdown]=co1");
		// Only the chgdecomposition link between co1 and ca1 goes. The flowdown link between them
		// stays.
		assertEquals(0, jpo.disconnectChangeDecomposition(ctx, Db.args("co1", "ca1")));
		assertEquals(asList("", "", "ca1"), asList(ctx.get("co1", "from[chgdecomposition]"), ctx.get("ca1", "to[chgdecomposition]"),
				ctx.get("co1", "from[flowdown]")));
	}
}
