/*
 * Tests ChangeLogOnFT of UnifiedChangeActionTriggers_mxJPO, which takes a stamp as its only
 * argument. Objects whose cestamp holds the stamp and that a change proposes become realized on it
 * and change controlled, with the change's id. A Complete change clears that id instead. Most
 * tests write the database to a file, run the method, then open a second Context on the same file.
 * Only values that reached the file are checked, not what the first Context holds in memory.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import matrix.db.Context;

public class UnifiedChangeActionTriggersTest {
	private static final String CA = "type=Change Action";
	private final UnifiedChangeActionTriggers_mxJPO jpo = new UnifiedChangeActionTriggers_mxJPO();

	/** ca1 proposes vpm1, which is mirrored by part1; vpm2, change controlled, is proposed by ca2. All touched under s1. */
	private static String[] database(String ca1State) {
		// ca1 proposes vpm1 and is stamped s1. vpm1 is a PLMReference mirrored by part1, and both
		// start with Change Id "old". vpm2 is already change controlled and proposed by ca2. The
		// schema entry gives the name of the Complete state.
		return new String[] { "[schema]", "Change Action.state_Complete=Complete",
				"[ca1]", CA, "policy=Change Action", "current=" + ca1State, "cestamp=s1", "from[Proposed]=vpm1",
				"[ca2]", CA, "policy=Change Action", "current=In Work", "from[Proposed]=vpm2",
				"[vpm1]", "type=VPMReference", "type.kindof[PLMReference]=TRUE", "from[Mirror]=part1", "cestamp=s1",
				"attribute[Change Id]=old", "[part1]", "type=Part", "to[Mirror]=vpm1", "attribute[Change Id]=old",
				"[vpm2]", "type=VPMReference", "interface[Change Control]=TRUE", "cestamp=s1" };
	}

	@Test
	public void ChangeLogOnFT() throws Exception {
		Context ctx = Db.open(database("In Work"));
		String user = ctx.getUser();
		// No object carries stamp s2, so nothing may change.
		assertEquals(0, jpo.ChangeLogOnFT(ctx, Db.args("s2")));
		assertEquals(asList("", "old"), asList(ctx.get("ca1", "from[Realized]"), ctx.get("vpm1", "attribute[Change Id]")));

		String file = Db.write(database("In Work"));
		ctx = new Context(file);
		assertEquals(0, jpo.ChangeLogOnFT(ctx, Db.args("s1")));
		// The user must be restored, and no transaction may be left open.
		assertEquals(user, ctx.getUser());
		assertFalse(ctx.isTransactionActive());
		Context saved = new Context(file);
		// vpm1 becomes realized on ca1, gets the Change Control interface and authority control,
		// and takes ca1 as Change Id, replacing "old".
		assertEquals(asList("vpm1", "TRUE", "TRUE", "ca1"), asList(saved.get("ca1", "from[Realized]"),
				saved.get("vpm1", "interface[Change Control]"), saved.get("vpm1", "attribute[PLMReference.V_AuthorityControl]"),
				saved.get("vpm1", "attribute[Change Id]")));
		// The mirror part1 is updated too, with Change Controlled set to "True".
		assertEquals(asList("TRUE", "True", "ca1"), asList(saved.get("part1", "interface[Change Control]"),
				saved.get("part1", "attribute[Change Controlled]"), saved.get("part1", "attribute[Change Id]")));
		// vpm2 is stamped but not on ca1; being change controlled, it is expected to take the id
		// of ca2, which proposes it.
		assertEquals("ca2", saved.get("vpm2", "attribute[Change Id]"));
	}

	@Test
	public void ChangeLogOnFTClearsTheChangeIdOfACompletedChange() throws Exception {
		String file = Db.write(database("Complete"));
		assertEquals(0, jpo.ChangeLogOnFT(new Context(file), Db.args("s1")));
		Context saved = new Context(file);
		// Here ca1 is Complete: vpm1 is still realized, but its and part1's Change Ids become
		// empty, while vpm2 keeps ca2.
		assertEquals(asList("vpm1", "", "", "ca2"), asList(saved.get("ca1", "from[Realized]"), saved.get("vpm1", "attribute[Change Id]"),
				saved.get("part1", "attribute[Change Id]"), saved.get("vpm2", "attribute[Change Id]")));
	}

	/** x1, change controlled with vpm1, takes the Change Id of the change that proposes vpm1. */
	@Test
	public void ChangeLogOnFTLooksUpTheImpactsOfAnObjectsChangeControlledGroup() throws Exception {
		// x1 is linked to vpm1 by a Change Control relationship, and only vpm1 is proposed by ca1.
		String file = Db.write("[schema]", "Change Action.state_Complete=Complete",
				"[ca1]", CA, "policy=Change Action", "current=In Work", "cestamp=s1", "from[Proposed]=vpm1",
				"[vpm1]", "type=VPMReference", "cestamp=s1", "to[Change Control]=x1",
				"[x1]", "type=VPMReference", "interface[Change Control]=TRUE", "from[Change Control]=vpm1", "cestamp=s1");
		assertEquals(0, jpo.ChangeLogOnFT(new Context(file), Db.args("s1")));
		assertEquals("ca1", new Context(file).get("x1", "attribute[Change Id]"));
	}
}
