/*
 * Fetches Pleiads page 8801 synchronously through PleiadsRestClient from the stubs/server backend,
 * then checks its bricks and the survey brick's validation before posting answers. load() is the
 * shared first step of both tests: it fetches the page and calls formatBricks() before any brick
 * is read. The second test fills the mail and level pools, builds a ServerAnswers keyed by pool
 * id, and posts it as JSON through the pool client.
 */
package fr.fenbelix.pleiads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import fr.fenbelix.pleiads.communication.PleiadsRestClient;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.Pool;
import fr.fenbelix.pleiads.data.model.ServerAnswers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The page and the survey through the module's own client against the stand-in backend (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class PleiadsBackendTest {

    private Pleiads load() throws Exception {
        // execute() runs the call on the test thread, so the body is ready when it returns; a
        // missing body would surface as a NullPointerException on the next line.
        Pleiads pleiads = PleiadsRestClient.get().getPlaiadsById("8801").execute().body();
        pleiads.formatBricks();
        return pleiads;
    }

    @Test
    public void pageByIdOrNameHasItsBricksAndMarksMandatoryQuestions() throws Exception {
        Pleiads pleiads = load();
        assertEquals(3, pleiads.getTotalNumberOfBricks());
        assertEquals(Brick.TYPE.POOL, pleiads.getBricks().get(2).getType());
        // Brick 2 is the survey form; its first question must carry the mandatory marker once the
        // page is formatted.
        assertTrue(pleiads.getBricks().get(2).getPools().get(0).getQuestion().endsWith("&nbsp(*)</font>"));
        // The same page is also reachable by its url name and must come back with id 8801.
        assertEquals(8801, PleiadsRestClient.get().getPlaiadsByUrl("quiz-parcours").execute().body().getId());
    }

    @Test
    public void mandatoryAnswersAreCheckedThenTheFormIsStored() throws Exception {
        Brick form = load().getBricks().get(2);
        Pool mail = form.getPools().get(0), level = form.getPools().get(1);
        // Before any option is set, the level pool reports EMPTY; then an answer that is not an
        // address makes the mail pool report NOT_MAIL.
        assertEquals(Pool.EMPTY, level.getStatus());
        mail.getAnswer().setDefaultAnswer("golf");
        assertEquals(Pool.NOT_MAIL, mail.getStatus());

        mail.getAnswer().setDefaultAnswer("joueur@exemple.fr");
        // Selecting option 1 turns the level pool to OK, while the mail pool now holds a
        // well-formed address.
        level.getOptions().get(1).setDefaultSet(true);
        assertEquals(Pool.OK, level.getStatus());

        ServerAnswers answers = new ServerAnswers();
        answers.setId("8801");
        answers.setBrickId(String.valueOf(form.getId()));
        answers.setUserId("test-user");
        // Each pool's server answer is keyed by its pool id, so two pools sharing an id would keep
        // only the last answer.
        for (Pool pool : form.getPools()) {
            answers.getAnswers().put(pool.getId(), pool.getServerAnswer());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(answers));
        Map<?, ?> reply = (Map<?, ?>) PleiadsRestClient.getPool().sentPool(body).execute().body();
        assertEquals("ok", reply.get("status"));
        // The reply is read as a loose map: status must be "ok" and answers at least 1, which also
        // holds when earlier runs have already stored answers.
        assertTrue(((Number) reply.get("answers")).intValue() >= 1);
    }
}
