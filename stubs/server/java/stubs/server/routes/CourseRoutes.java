/*
 * Serves a fixed five-question quiz page for a single-digit language index from 0 to 5 and scores
 * it in the browser, taking the first option of each question as the right one; it records a pass
 * for any known userId that is posted, without checking a score.
 */
package stubs.server.routes;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The repo training module (MmfslRepoModuleActivity). GET /course/<language> stands in for the
 * hosted course: a short quiz page with the elements the activity's injected script reads (the
 * name field, the result slide and its score) and a close button (window.close ends the course).
 * POST /admin/updateRepoModuleStatus (sealed {userId, userName}) records that the user passed
 * ("repoTraining" table) and marks the user trained, so the login replies report training_status
 * 1 for the user's clients from then on.
 */
public class CourseRoutes implements Routes {

    private static final String[] LANGUAGES = {"English", "Hindi", "Kannada", "Malayalam", "Tamil", "Telugu"};

    private static final String[][] QUESTIONS = {
            {"Before taking a vehicle, the agent checks", "the repossession order of the lead", "the fuel level"},
            {"The vehicle's photos are taken", "at the time of repossession", "only when asked"},
            {"Personal items found in the vehicle are", "listed and handed over", "kept in the yard"},
            {"The police intimation is given", "before and after repossession", "never"},
            {"The vehicle is taken to", "the yard named in the app", "any nearby place"},
    };

    @Override
    public void register(Router r) {
        r.prefix("GET", "/course", this::page);
        r.post("/admin/updateRepoModuleStatus", this::updateStatus);
    }

    private Reply page(Call call) {
        String index = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!index.matches("\\d") || Integer.parseInt(index) >= LANGUAGES.length) {
            return Reply.status(404, Json.obj("message", "No such course"));
        }
        String language = LANGUAGES[Integer.parseInt(index)];
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Repo training (" + language + ")</title></head><body><h3>Repo training</h3>"
                + "<p>Your name: <input id=\"acc-5atfDagoP5E\"> (press Enter)</p>");
        for (int i = 0; i < QUESTIONS.length; i++) {
            html.append("<p>").append(i + 1).append(". ").append(QUESTIONS[i][0]).append("<br>");
            for (int a = 1; a <= 2; a++) {
                html.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(a == 1 ? 1 : 0)
                        .append("\">").append(QUESTIONS[i][a]).append("</label><br>");
            }
            html.append("</p>");
        }
        html.append("<button onclick=\"finish()\">Submit</button><div id=\"result\"></div><script>"
                + "function finish(){var right=0;for(var i=0;i<").append(QUESTIONS.length)
                .append(";i++){var c=document.querySelector('input[name=q'+i+']:checked');if(c&&c.value=='1')right++;}"
                + "var score=Math.round(right*100/").append(QUESTIONS.length).append(");"
                + "document.getElementById('result').innerHTML='<div id=\"acc-5hwS7xiKc9R\">Your score: <span id=\"'"
                + "+(score>=80?'acc-6e3czXVWAdc':'acc-6aohEM9PfYo')+'\">'+score+'%</span></div>"
                + "<button onclick=\"window.close()\">Close</button>';}"
                + "</script></body></html>");
        return Reply.bytes(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply updateStatus(Call call) {
        JsonObject user = call.store().user(call.param("userId"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        user.addProperty("training_status", 1);
        call.store().table("repoTraining").add(Json.obj("userID", Json.str(user, "userID"), "userName", call.param("userName"),
                "time", Store.now()));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Training completed"));
    }
}
