/*
 * Declares the tournament backend's HTTP endpoints as a Retrofit interface, with each suspend
 * method mapped to one relative path. Every method returns the raw Retrofit Response, so HTTP
 * error codes arrive as unsuccessful responses that callers must check, while transport failures
 * still surface as exceptions. The endpoints fall into health, authentication, tournaments,
 * profile, chat and brackets, region checks, admin actions and payments. Typed request models are
 * serialized as bodies by the Retrofit converter, while a few endpoints take untyped maps. Path
 * and query values come only from method arguments, and the interface itself holds no state.
 */
package com.brarono.app.network

import com.brarono.app.models.AllUsersResponse
import com.brarono.app.models.AppVersionResponse
import com.brarono.app.models.AuthResponse
import com.brarono.app.models.AwardRewardRequest
import com.brarono.app.models.BanUserRequest
import com.brarono.app.models.BracketRequest
import com.brarono.app.models.BracketResponse
import com.brarono.app.models.ChangePasswordRequest
import com.brarono.app.models.ChatResponse
import com.brarono.app.models.ConfirmPaymentRequest
import com.brarono.app.models.CreatePaymentRequest
import com.brarono.app.models.CreateTournamentRequest
import com.brarono.app.models.CreateTournamentResponse
import com.brarono.app.models.DeleteTournamentRequest
import com.brarono.app.models.DeviceRegisterRequest
import com.brarono.app.models.HealthResponse
import com.brarono.app.models.JoinRequest
import com.brarono.app.models.KickUserRequest
import com.brarono.app.models.LeaderboardResponse
import com.brarono.app.models.LeaveRequest
import com.brarono.app.models.LoginRequest
import com.brarono.app.models.MatchResultRequest
import com.brarono.app.models.NotificationsResponse
import com.brarono.app.models.NotifyRequest
import com.brarono.app.models.ParticipantsResponse
import com.brarono.app.models.PaymentResponse
import com.brarono.app.models.PaymentsResponse
import com.brarono.app.models.RegionCheckRequest
import com.brarono.app.models.RegionCheckResponse
import com.brarono.app.models.RegionPolicyResponse
import com.brarono.app.models.RegisterRequest
import com.brarono.app.models.RegisterResponse
import com.brarono.app.models.SetRoleRequest
import com.brarono.app.models.SimpleResponse
import com.brarono.app.models.TournamentDetailResponse
import com.brarono.app.models.TournamentsResponse
import com.brarono.app.models.UpdateAccountRequest
import com.brarono.app.models.UpdateProfileRequest
import com.brarono.app.models.UpdateStatusRequest
import com.brarono.app.models.UserProfileResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * No path has a leading slash, so Retrofit resolves each one beneath the base URL's own path
 * instead of replacing that path.
 */
interface ApiService {
    // Health
    @GET("api/health")
    suspend fun health(): Response<HealthResponse>

    // Auth
    @POST("api/auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<RegisterResponse>

    /**
     * login, me and updateAccount all yield AuthResponse, so one handler can process the account
     * data from each.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    /**
     * me and logout take no arguments, so whatever identifies the session has to be attached by
     * the HTTP client, not by these calls.
     */
    @GET("api/auth/me")
    suspend fun me(): Response<AuthResponse>

    @POST("api/auth/logout")
    suspend fun logout(): Response<SimpleResponse>

    // Tournaments
    @GET("api/tournaments")
    suspend fun getTournaments(@Query("type") type: String = "all"): Response<TournamentsResponse>

    /**
     * Retrofit URL-encodes the id before putting it into the path, so an id that contains "/"
     * stays a single segment.
     */
    @GET("api/tournaments/{id}")
    suspend fun getTournament(@Path("id") id: String): Response<TournamentDetailResponse>

    /**
     * join and leave each post a typed request and get back only a SimpleResponse, so the caller
     * has to refetch to see the changed tournament.
     */
    @POST("api/tournaments/join")
    suspend fun joinTournament(@Body body: JoinRequest): Response<SimpleResponse>

    @POST("api/tournaments/leave")
    suspend fun leaveTournament(@Body body: LeaveRequest): Response<SimpleResponse>

    /**
     * The body is a plain string map, so its keys are not checked at compile time and callers must
     * use the names the server expects.
     */
    @POST("api/tournaments/cancel-if-empty")
    suspend fun cancelIfEmpty(@Body body: Map<String, String>): Response<SimpleResponse>

    // Profile
    @PUT("api/profile/info")
    suspend fun updateAccount(@Body body: UpdateAccountRequest): Response<AuthResponse>

    @POST("api/profile/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<SimpleResponse>

    /**
     * Like cancel-if-empty, the avatar upload sends an untyped string map, so the field names live
     * only at the call site.
     */
    @POST("api/profile/avatar")
    suspend fun uploadAvatar(@Body body: Map<String, String>): Response<SimpleResponse>

    // Leaderboard
    @GET("api/leaderboard")
    suspend fun getLeaderboard(): Response<LeaderboardResponse>

    // Notifications
    @GET("api/notifications")
    suspend fun getNotifications(): Response<NotificationsResponse>

    // Chat & users
    @GET("api/tournaments/{id}/chat")
    suspend fun getTournamentChat(@Path("id") id: String): Response<ChatResponse>

    /**
     * Reading and posting chat share one path and differ only by HTTP method.
     */
    @POST("api/tournaments/{id}/chat")
    suspend fun postTournamentChat(@Path("id") id: String, @Body body: Map<String, String>): Response<SimpleResponse>

    @GET("api/tournaments/{id}/bracket")
    suspend fun getBracket(@Path("id") id: String): Response<BracketResponse>

    /**
     * getPublicMatchResults puts the tournament id in the path, while the admin getMatchResults
     * sends it as a query parameter, yet both return MatchResultsResponse.
     */
    @GET("api/tournaments/{id}/results")
    suspend fun getPublicMatchResults(@Path("id") id: String): Response<MatchResultsResponse>

    @GET("api/users/{id}")
    suspend fun getUserProfile(@Path("id") id: String): Response<UserProfileResponse>

    /**
     * There are two profile updates: updateAccount answers with an AuthResponse, and this one
     * answers with only a SimpleResponse.
     */
    @PUT("api/users/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<SimpleResponse>

    @POST("api/devices")
    suspend fun registerDevice(@Body body: DeviceRegisterRequest): Response<SimpleResponse>

    // App version
    @GET("api/app/version")
    suspend fun getAppVersion(): Response<AppVersionResponse>

    // Region policy
    @GET("api/region/policy")
    suspend fun regionPolicy(): Response<RegionPolicyResponse>

    /**
     * Region policy is a plain GET, while the check posts a RegionCheckRequest and receives its
     * own response type.
     */
    @POST("api/region/check")
    suspend fun checkRegion(@Body body: RegionCheckRequest): Response<RegionCheckResponse>

    // Admin
    @GET("api/admin/users")
    suspend fun getAllUsers(@Query("admin_id") adminId: String): Response<AllUsersResponse>

    @POST("api/admin/tournaments")
    suspend fun createTournament(@Body body: CreateTournamentRequest): Response<CreateTournamentResponse>

    /**
     * Status changes use PUT, while deletion is a POST to a separate path.
     */
    @PUT("api/admin/tournaments/status")
    suspend fun updateTournamentStatus(@Body body: UpdateStatusRequest): Response<SimpleResponse>

    @POST("api/admin/tournaments/delete")
    suspend fun deleteTournament(@Body body: DeleteTournamentRequest): Response<SimpleResponse>

    /**
     * Cleanup takes an untyped string map, so no request model constrains what is sent.
     */
    @POST("api/admin/tournaments/cleanup")
    suspend fun cleanupTournaments(@Body body: Map<String, String>): Response<SimpleResponse>

    @POST("api/admin/users/role")
    suspend fun setUserRole(@Body body: SetRoleRequest): Response<SimpleResponse>

    @POST("api/admin/users/kick")
    suspend fun kickUser(@Body body: KickUserRequest): Response<SimpleResponse>

    @POST("api/admin/users/ban")
    suspend fun banUser(@Body body: BanUserRequest): Response<SimpleResponse>

    @POST("api/admin/rewards")
    suspend fun awardReward(@Body body: AwardRewardRequest): Response<SimpleResponse>

    @POST("api/admin/notify")
    suspend fun sendNotification(@Body body: NotifyRequest): Response<SimpleResponse>

    /**
     * Generate and reset send the same BracketRequest and differ only in path.
     */
    @POST("api/admin/bracket/generate")
    suspend fun generateBracket(@Body body: BracketRequest): Response<SimpleResponse>

    @POST("api/admin/bracket/reset")
    suspend fun resetBracket(@Body body: BracketRequest): Response<SimpleResponse>

    // Payments
    @POST("api/payments")
    suspend fun createPayment(@Body body: CreatePaymentRequest): Response<PaymentResponse>

    /**
     * The default is null, and a null tournamentId makes Retrofit leave the tournament_id
     * parameter out entirely, so the request goes without that filter.
     */
    @GET("api/payments")
    suspend fun getPayments(@Query("tournament_id") tournamentId: String? = null): Response<PaymentsResponse>

    @GET("api/payments/{id}")
    suspend fun getPayment(@Path("id") id: String): Response<PaymentResponse>

    /**
     * This works like getPayments: a null tournamentId drops the query parameter.
     */
    @GET("api/admin/payments")
    suspend fun getAdminPayments(@Query("tournament_id") tournamentId: String? = null): Response<PaymentsResponse>

    @POST("api/admin/payments/confirm")
    suspend fun confirmPayment(@Body body: ConfirmPaymentRequest): Response<SimpleResponse>

    /**
     * getParticipants, like getAllUsers, sends the admin id as a query parameter, while the
     * tournament id goes in the path.
     */
    @GET("api/admin/tournaments/{id}/participants")
    suspend fun getParticipants(
        @Path("id") id: String,
        @Query("admin_id") adminId: String
    ): Response<ParticipantsResponse>

    @GET("api/admin/matches/results")
    suspend fun getMatchResults(@Query("tournament_id") tournamentId: String): Response<MatchResultsResponse>

    /**
     * The match id goes in the path and the result goes in the typed body.
     */
    @PUT("api/admin/matches/{id}")
    suspend fun saveMatchResult(
        @Path("id") id: String,
        @Body body: MatchResultRequest
    ): Response<SimpleResponse>

    /**
     * The body is a Map<String, Any>, so how its mixed values are written depends on the
     * converter, and nothing checks keys or value types before the request is sent.
     */
    @POST("api/admin/matches/report")
    suspend fun reportMatch(@Body body: Map<String, Any>): Response<SimpleResponse>
}
