// Stand-in for the host editor's sign-in helper: git's own credentials are used, nothing is asked.
package fleet.frontend.auth

/** Passed to remote git commands for prompts; here it never prompts. */
class AuthHelper
