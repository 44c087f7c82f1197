// Part of the stand-in for the app's backend (see BackendStub.kt): the in-memory store and what
// each endpoint does with it.
package com.brarono.app.stubs

import com.brarono.app.models.AllUsersResponse
import com.brarono.app.models.AppVersionResponse
import com.brarono.app.models.AuthResponse
import com.brarono.app.models.BracketResponse
import com.brarono.app.models.ChatMessage
import com.brarono.app.models.ChatResponse
import com.brarono.app.models.CreateTournamentResponse
import com.brarono.app.models.HealthResponse
import com.brarono.app.models.LeaderboardEntry
import com.brarono.app.models.LeaderboardResponse
import com.brarono.app.models.Match
import com.brarono.app.models.NotificationItem
import com.brarono.app.models.NotificationsResponse
import com.brarono.app.models.Participant
import com.brarono.app.models.ParticipantsResponse
import com.brarono.app.models.Payment
import com.brarono.app.models.PaymentResponse
import com.brarono.app.models.PaymentsResponse
import com.brarono.app.models.PlayerStats
import com.brarono.app.models.RegionCheckResponse
import com.brarono.app.models.RegionPolicyResponse
import com.brarono.app.models.RegisterResponse
import com.brarono.app.models.RegistrationWithTournament
import com.brarono.app.models.Reward
import com.brarono.app.models.SimpleResponse
import com.brarono.app.models.Team
import com.brarono.app.models.TeamMember
import com.brarono.app.models.Tournament
import com.brarono.app.models.TournamentDetailResponse
import com.brarono.app.models.TournamentParticipant
import com.brarono.app.models.TournamentsResponse
import com.brarono.app.models.UserData
import com.brarono.app.models.UserProfileResponse
import com.brarono.app.network.MatchResultItem
import com.brarono.app.network.MatchResultsResponse
import com.google.gson.JsonObject
import java.util.Locale
import java.util.UUID

internal class StubUser(
    val id: String, var account_id: String, var password: String, var role: String,
    var nickname: String, var game_server_id: String, var email: String,
    var avatar_url: String? = null, var rank: String? = null,
    var banned: Boolean = false, var ban_reason: String = "",
    val created_at: Long = System.currentTimeMillis(), var last_seen_at: Long? = null,
)

internal class StubRegistration(val id: String, val tournament_id: String, val user_id: String, val joined_at: Long, val status: String = "registered")

internal class StubStore(
    adminAccount: String,
    adminPassword: String,
    private val versionCode: Int,
    private val versionName: String,
    private val downloadUrl: String,
) {
    private var seq = 0
    private fun nextId(prefix: String) = "$prefix${++seq}"
    private fun now() = System.currentTimeMillis()

    private val users = LinkedHashMap<String, StubUser>()
    private val sessions = HashMap<String, String>() // token -> user id
    private val tournaments = LinkedHashMap<String, Tournament>()
    private val registrations = ArrayList<StubRegistration>()
    private val payments = LinkedHashMap<String, Payment>()
    private val chat = ArrayList<ChatMessage>()
    private val matches = LinkedHashMap<String, Match>()
    private val teams = HashMap<String, List<Team>>() // tournament id -> teams
    private val results = ArrayList<MatchResultItem>()
    private val notifications = ArrayList<NotificationItem>()
    private val rewards = ArrayList<Reward>()
    val devices = java.util.concurrent.ConcurrentHashMap<String, String>() // push token -> user id

    private val allowedRegions = listOf("KZ", "BY", "RU")

    init {
        val id = nextId("u")
        users[id] = StubUser(id, adminAccount, adminPassword, "admin", adminAccount, "", "")
    }

    private val routes = listOf<Pair<String, (Call) -> Any>>(
        "GET api/health" to { _ -> HealthResponse(true, "ok", "Brarono", now()) },
        "POST api/auth/register" to ::register,
        "POST api/auth/login" to ::login,
        "GET api/auth/me" to { c -> AuthResponse(true, token = c.token, user = userData(c.user())) },
        "POST api/auth/logout" to { c -> c.user(); sessions.remove(c.token); ok("Вы вышли") },
        "GET api/tournaments" to { c ->
            val type = c.query["type"] ?: "all"
            TournamentsResponse(true, tournaments.values.filter { type == "all" || it.status == type }
                .sortedBy { it.start_time }.map(::withSlots))
        },
        "POST api/tournaments/join" to ::join,
        "POST api/tournaments/leave" to ::leave,
        "POST api/tournaments/cancel-if-empty" to ::cancelIfEmpty,
        "GET api/tournaments/*" to ::detail,
        "GET api/tournaments/*/chat" to { c ->
            ChatResponse(true, chat.filter { it.tournament_id == tournament(c.vars[0]).id })
        },
        "POST api/tournaments/*/chat" to ::postChat,
        "GET api/tournaments/*/bracket" to { c -> bracket(tournament(c.vars[0]).id) },
        "GET api/tournaments/*/results" to { c -> MatchResultsResponse(true, results.filter { it.tournament_id == tournament(c.vars[0]).id }) },
        "PUT api/profile/info" to ::updateAccount,
        "POST api/profile/password" to ::changePassword,
        "POST api/profile/avatar" to { c -> setAvatar(c.user(), c.str("avatar_url"), c.str("avatar_data")); ok("Аватар обновлён") },
        "GET api/leaderboard" to { _ -> LeaderboardResponse(true, leaderboard()) },
        "GET api/notifications" to { c ->
            val me = c.user()
            NotificationsResponse(true, notifications.filter { it.user_id == null || it.user_id == me.id }.sortedByDescending { it.sent_at })
        },
        "GET api/users/*" to ::userProfile,
        "PUT api/users/profile" to ::updateProfile,
        "POST api/devices" to { c ->
            val me = c.user()
            devices[c.str("token")?.takeIf { it.isNotBlank() } ?: fail(400, "Нет токена")] = me.id
            ok("Устройство зарегистрировано")
        },
        "GET api/app/version" to { _ ->
            AppVersionResponse(true, versionCode, versionName, download_url = downloadUrl.takeIf { it.isNotEmpty() })
        },
        "GET api/region/policy" to { _ -> RegionPolicyResponse(true, allowedRegions, allowedRegions.associateWith(::countryName)) },
        "POST api/region/check" to { c ->
            val code = c.str("country_code")?.trim()?.uppercase(Locale.ROOT)?.take(2) ?: fail(400, "Нет кода страны")
            RegionCheckResponse(true, code in allowedRegions, code, countryName(code), allowedRegions, now())
        },
        // Admin (admin and moderator, except role, ban and delete: admin only)
        "GET api/admin/users" to { c -> c.staff(); AllUsersResponse(true, users.values.map(::userData)) },
        "POST api/admin/tournaments" to ::createTournament,
        "PUT api/admin/tournaments/status" to ::setStatus,
        "POST api/admin/tournaments/delete" to { c ->
            c.admin()
            val t = tournament(c.str("tournament_id"))
            registrations.filter { it.tournament_id == t.id }.forEach {
                notifications += NotificationItem(nextId("n"), it.user_id, null, "Турнир удалён",
                    "Турнир «${t.title}» удалён администратором.", "tournaments", now())
            }
            remove(setOf(t.id))
            ok("Турнир удалён")
        },
        "POST api/admin/tournaments/cleanup" to { c ->
            c.staff()
            // finished or canceled tournaments that started more than two hours ago
            val old = tournaments.values.filter {
                (it.status == "finished" || it.status == "canceled") && it.start_time < now() - 2 * 3_600_000L
            }.map { it.id }.toSet()
            remove(old)
            ok("Удалено турниров: ${old.size}")
        },
        "POST api/admin/users/role" to { c ->
            c.admin()
            val u = user(c.str("user_id"))
            val role = c.str("role")
            if (role !in listOf("user", "moderator", "admin")) return@to err("Неизвестная роль")
            u.role = role!!
            ok("Роль изменена: $role")
        },
        "POST api/admin/users/kick" to { c ->
            c.staff()
            endSessions(user(c.str("user_id")).id)
            ok("Сеанс завершён")
        },
        "POST api/admin/users/ban" to { c ->
            c.admin()
            val u = user(c.str("user_id"))
            u.banned = c.bool("banned") ?: true
            u.ban_reason = if (u.banned) c.str("reason") ?: "" else ""
            if (u.banned) endSessions(u.id)
            ok(if (u.banned) "Пользователь заблокирован" else "Пользователь разблокирован")
        },
        "POST api/admin/rewards" to { c ->
            val admin = c.staff()
            val u = user(c.str("user_id"))
            val title = c.str("title")?.trim().orEmpty()
            if (title.isEmpty()) return@to err("Укажите название награды")
            rewards += Reward(nextId("r"), u.id, c.str("tournament_id"), title, c.str("description").orEmpty(), admin.id, now())
            ok("Награда выдана")
        },
        "POST api/admin/notify" to { c ->
            c.staff()
            val title = c.str("title")?.trim().orEmpty()
            val body = c.str("body")?.trim().orEmpty()
            if (title.isEmpty() || body.isEmpty()) return@to err("Укажите заголовок и текст")
            val to = c.str("user_id")?.takeIf { it.isNotBlank() }?.let { user(it).id }
            notifications += NotificationItem(nextId("n"), to, c.str("tournament_id")?.takeIf { it.isNotBlank() },
                title, body, "tournaments", now())
            ok("Уведомление отправлено")
        },
        "POST api/admin/bracket/generate" to ::generateBracket,
        "POST api/admin/bracket/reset" to { c ->
            c.staff()
            val t = tournament(c.str("tournament_id"))
            resetBracket(t.id)
            ok("Сетка сброшена")
        },
        "POST api/payments" to ::createPayment,
        "GET api/payments" to { c ->
            val me = c.user()
            PaymentsResponse(true, payments.values.filter { it.user_id == me.id && (c.query["tournament_id"] ?: it.tournament_id) == it.tournament_id }.map(::paymentOut))
        },
        "GET api/payments/*" to { c ->
            val me = c.user()
            val p = payments[c.vars[0]] ?: fail(404, "Платёж не найден")
            if (p.user_id != me.id && !isStaff(me)) fail(403, "Нет доступа")
            PaymentResponse(true, paymentOut(p))
        },
        "GET api/admin/payments" to { c ->
            c.staff()
            PaymentsResponse(true, payments.values.filter { (c.query["tournament_id"] ?: it.tournament_id) == it.tournament_id }.map(::paymentOut))
        },
        "POST api/admin/payments/confirm" to { c ->
            c.staff()
            val p = payments[c.str("payment_id")] ?: fail(404, "Платёж не найден")
            payments[p.id] = p.copy(status = "paid", confirmed_at = now())
            ok("Оплата подтверждена")
        },
        "GET api/admin/tournaments/*/participants" to { c ->
            c.staff()
            ParticipantsResponse(true, participants(tournament(c.vars[0]).id))
        },
        "GET api/admin/matches/results" to { c ->
            c.staff()
            MatchResultsResponse(true, results.filter { it.tournament_id == tournament(c.query["tournament_id"]).id })
        },
        "PUT api/admin/matches/*" to ::saveMatchResult,
        "POST api/admin/matches/report" to ::reportMatch,
    )

    fun route(method: String, path: List<String>, query: Map<String, String>, body: JsonObject, token: String?): Any {
        for ((pattern, handler) in routes) {
            val parts = pattern.split(' ', '/')
            if (parts[0] != method || parts.size - 1 != path.size) continue
            val vars = ArrayList<String>()
            if (parts.drop(1).indices.all { i -> parts[i + 1] == path[i] || (parts[i + 1] == "*").also { if (it) vars += path[i] } }) {
                return handler(Call(vars, query, body, token))
            }
        }
        fail(404, "Нет такого адреса: $method /${path.joinToString("/")}")
    }

    // ---- helpers ----

    private fun ok(message: String) = SimpleResponse(true, message, null)

    /** A refusal that the caller reads from the body: {"success":false,"error":...} with status 200. */
    private fun err(message: String) = SimpleResponse(false, null, message)

    private fun Call.user(): StubUser {
        val u = token?.let { sessions[it] }?.let { users[it] } ?: fail(401, "Требуется вход")
        u.last_seen_at = now()
        return u
    }
    private fun Call.userOrNull(): StubUser? = token?.let { sessions[it] }?.let { users[it] }
    private fun isStaff(u: StubUser) = u.role == "admin" || u.role == "moderator"
    private fun Call.staff() = user().also { if (!isStaff(it)) fail(403, "Недостаточно прав") }
    private fun Call.admin() = user().also { if (it.role != "admin") fail(403, "Недостаточно прав") }

    private fun user(id: String?) = users[id] ?: fail(404, "Пользователь не найден")
    private fun tournament(id: String?) = tournaments[id] ?: fail(404, "Турнир не найден")
    private fun displayName(u: StubUser) = u.nickname.ifBlank { u.account_id }
    private fun countryName(code: String) = Locale("", code).getDisplayCountry(Locale("ru")).ifBlank { code }
    private fun endSessions(userId: String) = sessions.values.removeAll { it == userId }
    private fun regsOf(tournamentId: String) = registrations.filter { it.tournament_id == tournamentId }

    private fun withSlots(t: Tournament) = t.copy(slots_taken = regsOf(t.id).size)

    private fun userData(u: StubUser): UserData {
        val s = stats(u.id)
        return UserData(u.id, u.account_id, u.role, u.avatar_url, u.rank, null, u.nickname, u.game_server_id, u.email,
            u.banned, u.ban_reason, s.wins, s.losses, s.matches_played, s.tournaments_joined, s.tournaments_won,
            u.last_seen_at, u.created_at)
    }

    private fun paymentOut(p: Payment) = p.copy(account_id = users[p.user_id]?.account_id, tournament_title = tournaments[p.tournament_id]?.title)

    private fun participants(tournamentId: String) = regsOf(tournamentId).mapNotNull { r ->
        val u = users[r.user_id] ?: return@mapNotNull null
        Participant(r.id, tournamentId, u.id, r.status, r.joined_at, u.account_id, u.avatar_url, u.rank,
            payments.values.lastOrNull { it.user_id == u.id && it.tournament_id == tournamentId }?.status)
    }

    private fun setAvatar(u: StubUser, url: String?, data: String?) {
        url?.takeIf { it.isNotBlank() }?.let { u.avatar_url = it }
        data?.takeIf { it.isNotBlank() }?.let { u.avatar_url = "data:image/jpeg;base64,$it" }
    }

    /** Removes tournaments with everything that hangs on them. */
    private fun remove(ids: Set<String>) {
        ids.forEach { tournaments.remove(it); resetBracket(it) }
        registrations.removeAll { it.tournament_id in ids }
        payments.values.removeAll { it.tournament_id in ids }
        chat.removeAll { it.tournament_id in ids }
    }

    // ---- auth ----

    private fun newSession(u: StubUser): String = UUID.randomUUID().toString().also { sessions[it] = u.id; u.last_seen_at = now() }

    private fun register(c: Call): Any {
        val account = c.str("account_id")?.trim().orEmpty()
        val password = c.str("password").orEmpty()
        if (account.isEmpty() || password.isEmpty()) return err("Укажите ID аккаунта и пароль")
        if (password != c.str("password_confirm")) return err("Пароли не совпадают")
        if (users.values.any { it.account_id == account }) return err("Аккаунт с таким ID уже зарегистрирован")
        val u = StubUser(nextId("u"), account, password, "user", c.str("nickname")?.trim().orEmpty(),
            c.str("game_server_id").orEmpty(), c.str("email")?.trim().orEmpty())
        users[u.id] = u
        return RegisterResponse(true, newSession(u), userData(u), "Аккаунт создан")
    }

    private fun login(c: Call): Any {
        val u = users.values.firstOrNull { it.account_id == c.str("account_id")?.trim() }
        if (u == null || u.password != c.str("password")) return err("Неверный ID аккаунта или пароль")
        if (u.banned) return err("Аккаунт заблокирован" + u.ban_reason.takeIf { it.isNotBlank() }?.let { ": $it" }.orEmpty())
        return AuthResponse(true, newSession(u), userData(u), "Успешный вход")
    }

    // ---- tournaments ----

    private fun detail(c: Call): Any {
        val t = tournament(c.vars[0])
        val me = c.userOrNull()
        return TournamentDetailResponse(
            true, withSlots(t),
            regsOf(t.id).mapNotNull { r ->
                users[r.user_id]?.let { TournamentParticipant(it.id, r.status, it.account_id, it.avatar_url, it.rank) }
            },
            me?.let { m -> payments.values.lastOrNull { it.user_id == m.id && it.tournament_id == t.id }?.let(::paymentOut) },
            teams[t.id].orEmpty(),
            matches.values.any { it.tournament_id == t.id },
        )
    }

    /** The acting user: the caller, or the named user when staff act for someone else. */
    private fun Call.target(): StubUser {
        val me = user()
        val id = str("user_id")?.takeIf { it.isNotBlank() } ?: return me
        if (id != me.id && !isStaff(me)) fail(403, "Нет доступа")
        return user(id)
    }

    private fun join(c: Call): Any {
        val u = c.target()
        val t = tournament(c.str("tournament_id"))
        if (t.status != "open" && t.status != "soon") return err("Регистрация на этот турнир закрыта")
        if (regsOf(t.id).any { it.user_id == u.id }) return err("Вы уже записаны на этот турнир")
        if (regsOf(t.id).size >= t.slots_total) return err("Все места заняты")
        registrations += StubRegistration(nextId("reg"), t.id, u.id, now())
        return ok("Вы записаны на турнир")
    }

    private fun leave(c: Call): Any {
        val u = c.target()
        val t = tournament(c.str("tournament_id"))
        if (!registrations.removeAll { it.tournament_id == t.id && it.user_id == u.id }) return err("Вы не записаны на этот турнир")
        return ok("Запись отменена")
    }

    /** Cancels a tournament that has nobody registered (open or soon only). */
    private fun cancelIfEmpty(c: Call): Any {
        c.user()
        val t = tournament(c.str("tournament_id"))
        if (regsOf(t.id).isNotEmpty() || (t.status != "open" && t.status != "soon")) return ok("Турнир не отменён")
        tournaments[t.id] = t.copy(status = "canceled")
        return ok("Турнир отменён: нет участников")
    }

    private fun postChat(c: Call): Any {
        val u = c.user()
        val t = tournament(c.vars[0])
        val text = c.str("message")?.trim().orEmpty()
        if (text.isEmpty()) fail(400, "Пустое сообщение")
        chat += ChatMessage(nextId("m"), t.id, u.id, u.account_id, text, now())
        return ok("Сообщение отправлено")
    }

    private fun createTournament(c: Call): Any {
        val admin = c.staff()
        val title = c.str("title")?.trim().orEmpty()
        val slots = c.int("slots_total") ?: 0
        if (title.isEmpty()) return err("Укажите название турнира")
        if (slots <= 0) return err("Количество слотов должно быть больше нуля")
        val paid = c.bool("is_paid") == true
        val t = Tournament(
            nextId("t"), title, c.str("game_mode").orEmpty(), c.str("description").orEmpty(), c.str("rules").orEmpty(),
            c.str("start_time")?.toDoubleOrNull()?.toLong() ?: now(), slots, 0, if (paid) 1 else 0,
            c.str("entry_fee") ?: "", c.str("currency") ?: "KZT", c.str("rewards").orEmpty(), c.str("discord_link") ?: "",
            c.int("bracket_size") ?: 0, "open", admin.id, now(),
        )
        tournaments[t.id] = t
        return CreateTournamentResponse(true, t.id, "Турнир создан")
    }

    private fun setStatus(c: Call): Any {
        c.staff()
        val t = tournament(c.str("tournament_id"))
        val status = c.str("status")
        if (status !in listOf("open", "soon", "live", "finished", "canceled")) return err("Неизвестный статус: $status")
        tournaments[t.id] = t.copy(status = status!!)
        return ok("Статус обновлён")
    }

    // ---- profile ----

    private fun updateAccount(c: Call): Any {
        val u = c.user()
        val account = c.str("account_id")?.trim()?.takeIf { it.isNotEmpty() } ?: u.account_id
        if (users.values.any { it.account_id == account && it.id != u.id }) return err("Аккаунт с таким ID уже зарегистрирован")
        u.account_id = account
        c.str("nickname")?.let { u.nickname = it.trim() }
        c.str("game_server_id")?.let { u.game_server_id = it }
        c.str("email")?.let { u.email = it.trim() }
        return AuthResponse(true, user = userData(u), message = "Данные сохранены")
    }

    private fun changePassword(c: Call): Any {
        val u = c.user()
        if (c.str("current_password") != u.password) return err("Неверный текущий пароль")
        val new = c.str("new_password").orEmpty()
        if (new.isEmpty()) return err("Укажите новый пароль")
        if (new != c.str("password_confirm")) return err("Пароли не совпадают")
        u.password = new
        return ok("Пароль изменён")
    }

    private fun updateProfile(c: Call): Any {
        val u = c.target()
        c.str("rank")?.takeIf { it.isNotBlank() }?.let { u.rank = it }
        setAvatar(u, c.str("avatar_url"), c.str("avatar_data"))
        return ok("Профиль обновлён")
    }

    private fun userProfile(c: Call): Any {
        c.user()
        val u = user(c.vars[0])
        val regs = registrations.filter { it.user_id == u.id }.mapNotNull { r ->
            tournaments[r.tournament_id]?.let { t ->
                RegistrationWithTournament(r.id, t.id, u.id, r.status, r.joined_at, t.title, t.start_time, t.status)
            }
        }
        return UserProfileResponse(true, userData(u), regs, rewards.filter { it.user_id == u.id }, stats(u.id))
    }

    // ---- stats and leaderboard, from finished matches ----

    /** The user ids on side 1 or 2 of a match: the team's members, else the player. */
    private fun side(m: Match, n: Int): List<String> {
        val teamId = if (n == 1) m.team1_id else m.team2_id
        val team = teams[m.tournament_id]?.firstOrNull { it.id == teamId }
        return team?.members?.map { it.user_id } ?: listOfNotNull(if (n == 1) m.player1_user_id else m.player2_user_id)
    }

    /** Points: 3 per match won. A tournament is won by winning its final. */
    private fun stats(userId: String): PlayerStats {
        var played = 0; var wins = 0; var setsWon = 0; var setsLost = 0; var titles = 0
        for (m in matches.values) {
            if (m.status != "finished") continue
            val n = when (userId) { in side(m, 1) -> 1; in side(m, 2) -> 2; else -> continue }
            val won = if (n == 1) m.winner_team_id == m.team1_id else m.winner_team_id == m.team2_id
            played++
            if (won) wins++
            if (won && m.next_match_id == null) titles++
            setsWon += (if (n == 1) m.score1 else m.score2) ?: 0
            setsLost += (if (n == 1) m.score2 else m.score1) ?: 0
        }
        return PlayerStats(userId, played, wins, played - wins, setsWon, setsLost, wins * 3,
            registrations.count { it.user_id == userId }, titles)
    }

    private fun leaderboard() = users.values.map { u -> u to stats(u.id) }.filter { it.second.played > 0 }
        .sortedWith(compareByDescending<Pair<StubUser, PlayerStats>> { it.second.pointCount }.thenByDescending { it.second.winCount })
        .map { (u, s) ->
            LeaderboardEntry(u.id, u.account_id, u.avatar_url, u.rank, s.matches_played, s.wins, s.losses, s.sets_won,
                s.sets_lost, s.points, s.tournaments_joined, s.tournaments_won)
        }

    // ---- bracket: single elimination ----

    private fun bracket(tournamentId: String) = BracketResponse(true,
        matches.values.filter { it.tournament_id == tournamentId }.sortedWith(compareBy({ it.round }, { it.position })),
        teams[tournamentId].orEmpty())

    private fun resetBracket(tournamentId: String) {
        matches.values.removeAll { it.tournament_id == tournamentId }
        teams.remove(tournamentId)
        results.removeAll { it.tournament_id == tournamentId }
    }

    private fun roundName(round: Int, rounds: Int) = when (rounds - round) {
        0 -> "Финал"; 1 -> "1/2 финала"; 2 -> "1/4 финала"; 3 -> "1/8 финала"; else -> "Раунд $round"
    }

    /** One team per registered player, seeded in order of registration; seed i meets seed size-1-i. */
    private fun generateBracket(c: Call): Any {
        c.staff()
        val t = tournament(c.str("tournament_id"))
        if (matches.values.any { it.tournament_id == t.id }) return err("Сетка уже создана")
        val players = regsOf(t.id).sortedBy { it.joined_at }.mapNotNull { users[it.user_id] }
        if (players.size < 2) return err("Для сетки нужно минимум 2 участника")
        val tt = players.mapIndexed { i, u ->
            Team(nextId("team"), displayName(u), i + 1, listOf(TeamMember(u.id, u.account_id, u.avatar_url, u.rank, null, 1)))
        }
        teams[t.id] = tt
        var size = 2
        while (size < maxOf(players.size, t.bracket_size ?: 0)) size *= 2
        var rounds = 0
        while (1 shl rounds < size) rounds++
        val ids = (1..rounds).map { r -> List(size shr r) { nextId("match") } }
        for (r in 1..rounds) for (p in ids[r - 1].indices) {
            val a = if (r == 1) tt.getOrNull(p) else null
            val b = if (r == 1) tt.getOrNull(size - 1 - p) else null
            matches[ids[r - 1][p]] = Match(
                ids[r - 1][p], t.id, r, size, p, a?.members?.first()?.user_id, b?.members?.first()?.user_id,
                status = if (r == 1 && (a == null || b == null)) "bye" else "pending",
                next_match_id = ids.getOrNull(r)?.get(p / 2), next_position = if (r < rounds) p % 2 + 1 else null,
                scheduled_at = t.start_time, team1_id = a?.id, team2_id = b?.id, team1_name = a?.name, team2_name = b?.name,
                round_name = roundName(r, rounds),
            )
        }
        // a lone player in a first-round match passes straight on
        for (p in ids[0]) {
            val m = matches.getValue(p)
            val lone = if (m.team2_id == null) m.team1_id else if (m.team1_id == null) m.team2_id else null
            if (lone != null) win(m, tt.first { it.id == lone })
        }
        return ok("Сетка создана: ${players.size} участников, ${ids.sumOf { it.size }} матчей")
    }

    /** Marks [team] the match's winner and moves it into next_match_id at next_position. */
    private fun win(m: Match, team: Team) {
        val userId = team.members.firstOrNull()?.user_id
        matches[m.id] = m.copy(winner_team_id = team.id, winner_user_id = userId)
        val next = m.next_match_id?.let { matches[it] } ?: return
        matches[next.id] = if (m.next_position == 1) next.copy(team1_id = team.id, team1_name = team.name, player1_user_id = userId)
        else next.copy(team2_id = team.id, team2_name = team.name, player2_user_id = userId)
    }

    private fun saveMatchResult(c: Call): Any {
        val admin = c.staff()
        val m = matches[c.vars[0]] ?: fail(404, "Матч не найден")
        if (!m.teamsReady) return err("Соперники матча ещё не определены")
        val s1 = c.int("score1") ?: 0
        val s2 = c.int("score2") ?: 0
        val tt = teams[m.tournament_id].orEmpty()
        val winnerId = c.str("winner_team_id")?.takeIf { it.isNotBlank() }
            ?: c.str("winner_user_id")?.takeIf { it.isNotBlank() }?.let { u -> tt.firstOrNull { t -> t.members.any { it.user_id == u } }?.id }
            ?: when { s1 > s2 -> m.team1_id; s2 > s1 -> m.team2_id; else -> null }
            ?: return err("Укажите победителя")
        if (winnerId != m.team1_id && winnerId != m.team2_id) return err("Победитель не участвует в этом матче")
        matches[m.id] = m.copy(score1 = s1, score2 = s2, status = "finished")
        val team = tt.first { it.id == winnerId }
        win(matches.getValue(m.id), team)
        val old = results.firstOrNull { it.match_id == m.id }
        results.remove(old)
        results += MatchResultItem(old?.id ?: nextId("res"), m.tournament_id, m.id, admin.id, team.name,
            team.members.firstOrNull()?.user_id, s1, s2, m.team1_name, m.team2_name, old?.report, now())
        return ok("Результат сохранён")
    }

    /** A match report: the fields of MatchResultItem; one entry per match_id (or a new one without it). */
    private fun reportMatch(c: Call): Any {
        val admin = c.staff()
        val t = tournament(c.str("tournament_id"))
        val matchId = c.str("match_id")?.takeIf { it.isNotBlank() }
        val old = matchId?.let { id -> results.firstOrNull { it.match_id == id } }
        results.remove(old)
        results += MatchResultItem(old?.id ?: nextId("res"), t.id, matchId, admin.id,
            c.str("winner_team") ?: old?.winner_team, c.str("winner_user_id") ?: old?.winner_user_id,
            c.int("team1_kills") ?: old?.team1_kills, c.int("team2_kills") ?: old?.team2_kills,
            c.str("team1_name") ?: old?.team1_name, c.str("team2_name") ?: old?.team2_name,
            c.str("report") ?: old?.report, now())
        return ok("Отчёт сохранён")
    }

    // ---- payments: "manual" only; confirmed (paid) only by staff ----

    private fun createPayment(c: Call): Any {
        val u = c.user()
        val t = tournament(c.str("tournament_id"))
        val method = c.str("method") ?: "manual"
        if (method == "yookassa") return err("Провайдер оплаты yookassa не настроен на сервере")
        if (method != "manual") return err("Неизвестный способ оплаты: $method")
        val amount = c.double("amount") ?: return err("Укажите сумму")
        payments.values.lastOrNull { it.user_id == u.id && it.tournament_id == t.id }?.let {
            return PaymentResponse(true, paymentOut(it), message = "Платёж уже создан")
        }
        val id = nextId("PAY-")
        val currency = c.str("currency") ?: t.currency ?: "KZT"
        payments[id] = Payment(id, u.id, t.id, amount, currency, method, "pending", "manual", null,
            "Переведите ${amount.toBigDecimal().stripTrailingZeros().toPlainString()} $currency администратору турнира и укажите код $id " +
                "в комментарии к переводу. Статус сменится на «оплачено» после проверки администратором.",
            now(), null)
        return PaymentResponse(true, paymentOut(payments.getValue(id)), message = "Платёж создан")
    }
}
