/*
 * Feeds hand-written JSON replies straight into the managers' parse methods, with no network, and
 * checks the response objects they return. Success or failure comes from result and message, and
 * list paging from curNo and total. The tests also cover fields mapped from "model."-prefixed
 * keys, defaults for missing fields, the nested other and message lists of a detail, and the login
 * update flag.
 */
package com.belretra.zqy.things.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.net.manager.ActionManager;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.manager.UserManager;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetModelResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The managers' public reply parsers: result/message, curNo/total, the item fields, nested lists. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    /**
     * Shared by every test that parses supply or demand replies.
     */
    private final SupplyDemandManager sd = new SupplyDemandManager();

    @Test
    public void listReadsItemsOnlyWhenCurNoIsSetAndFailsWithoutResult() throws Exception {
        // The reply opens with a byte-order mark that parsing must skip; pkid comes as a number in
        // one item and as a string in the other, and both must be read as ints.
        NetListResponse<SupplyDemand> ok = sd.parseSupplyDemandListRes("\uFEFF{\"result\":\"0\",\"curNo\":2,\"total\":7,"
                + "\"item\":[{\"pkid\":5,\"model.title\":\"A\",\"model.fenlei1\":\"01\",\"model.fenleis2\":\"X\"},{\"pkid\":\"6\"}]}");
        assertTrue(ok.isSuccess());
        // The total count comes from total (7), not from the two items in the reply.
        assertEquals(7, ok.getAllCount());
        assertEquals(2, ok.getList().size());
        SupplyDemand first = ok.getList().get(0);
        assertEquals(5, first.getPkid());
        assertEquals("A", first.getTitle());
        // model.fenlei1 fills the first-level code and model.fenleis2 the second-level name.
        assertEquals("01", first.getFl1Code());
        assertEquals("X", first.getFl2Name());
        assertEquals(6, ok.getList().get(1).getPkid());
        // A missing title is read as "", not null.
        assertEquals("", ok.getList().get(1).getTitle());

        // With curNo 0 the items are skipped even though total is 3 and an item is present; the
        // reply still counts as success.
        NetListResponse<SupplyDemand> none = sd.parseSupplyDemandListRes(
                "{\"result\":\"0\",\"curNo\":0,\"total\":3,\"item\":[{\"pkid\":1}]}");
        assertTrue(none.isSuccess());
        assertTrue(none.getList().isEmpty());

        // With no result key the reply fails with error type 1, the message as cause and an empty,
        // non-null list.
        NetListResponse<SupplyDemand> failed = sd.parseSupplyDemandListRes("{\"message\":\"busy\"}");
        assertFalse(failed.isSuccess());
        assertEquals(1, failed.getErrorType());
        assertEquals("busy", failed.getCause());
        assertTrue(failed.getList().isEmpty());
    }

    @Test
    public void eventWithoutTheApplyFlagIsListedAsNotApplied() throws Exception {
        // The item carries no apply flag, so isapply must default to 0.
        NetListResponse<ActionInfo> res = new ActionManager().queryActionListRes(
                "{\"result\":\"0\",\"curNo\":1,\"total\":1,\"item\":[{\"pkid\":\"501\",\"model.title\":\"T\"}]}");
        assertTrue(res.isSuccess());
        assertEquals(1, res.getList().size());
        assertEquals("T", res.getList().get(0).getTitle());
        assertEquals(0, res.getList().get(0).getIsapply());
    }

    @Test
    public void detailReadsOtherItemsAndMessages() throws Exception {
        // Detail fields sit at the top level as model.* keys, with others and messages as arrays
        // using other.* and message.* keys.
        NetModelResponse<SupplyDemand> res = sd.parseSupplyDemandRes("{\"result\":\"0\",\"pkid\":9,\"model.title\":\"T\","
                + "\"model.unitname\":\"Co\",\"others\":[{\"other.pkid\":3,\"other.title\":\"O\"}],"
                + "\"messages\":[{\"message.pkid\":4,\"message.messageusername\":\"U\",\"message.message\":\"M\",\"message.reply\":\"R\"}]}");
        assertTrue(res.isSuccess());
        SupplyDemand d = res.getModel();
        assertEquals(9, d.getPkid());
        // model.unitname fills the company name.
        assertEquals("Co", d.getCompanyName());
        assertEquals(1, d.getOtherInfo().size());
        assertEquals(3, d.getOtherInfo().get(0).getOtherPkid());
        assertEquals("O", d.getOtherInfo().get(0).getOtherTitle());
        assertEquals(1, d.getSuDeMessage().size());
        assertEquals(4, d.getSuDeMessage().get(0).getPkid());
        // message.messageusername fills the name of a message.
        assertEquals("U", d.getSuDeMessage().get(0).getName());
        assertEquals("R", d.getSuDeMessage().get(0).getReply());

        // A failed detail still returns a model whose nested lists are empty, not null.
        NetModelResponse<SupplyDemand> bare = sd.parseSupplyDemandRes("{\"result\":\"1\",\"message\":\"gone\"}");
        assertFalse(bare.isSuccess());
        assertEquals("gone", bare.getCause());
        assertTrue(bare.getModel().getOtherInfo().isEmpty());
        assertTrue(bare.getModel().getSuDeMessage().isEmpty());
    }

    @Test
    public void loginReadsTheUserAndFlagsANewerServerVersion() throws Exception {
        // model.userName fills both the user's code and their user name.
        LoginResponse res = new UserManager().loginRes("{\"result\":\"0\",\"model.userId\":\"12\",\"model.userName\":\"13900000000\","
                + "\"model.ename\":\"Co\",\"model.adrsheng\":\"31\",\"model.yunqu\":\"yq01\",\"model.isjoin\":\"2\",\"version\":\"3\",\"url\":\"u\"}");
        assertTrue(res.isSuccess());
        // A version of "3" sets the update flag, and the url is kept for it.
        assertTrue(res.isUpdate());
        assertEquals("u", res.getUrl());
        assertEquals("12", res.getUserInfo().getUserId());
        assertEquals("13900000000", res.getUserInfo().getCode());
        assertEquals("13900000000", res.getUserInfo().getUserName());
        assertEquals("Co", res.getUserInfo().getCompanyName());
        assertEquals("31", res.getUserInfo().getProvince());
        assertEquals("yq01", res.getUserInfo().getYuanqu());
        assertEquals("2", res.getUserInfo().getIsjoin());

        // A null version leaves the update flag false, and a failed login reports user id "-1".
        LoginResponse failed = new UserManager().loginRes("{\"result\":\"1\",\"message\":\"wrong\",\"version\":null}");
        assertFalse(failed.isSuccess());
        assertFalse(failed.isUpdate());
        assertEquals("wrong", failed.getCause());
        assertEquals("-1", failed.getUserInfo().getUserId());
    }
}
