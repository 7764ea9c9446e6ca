/*
 * Declares three reverse operations with the same shape: each takes a name, returns a Result, and
 * reports an input with the wrong number of spaces through NoSpaceException or
 * MoreThanOneSpaceException.
 */
package oracle.iam.templatefeature.api;

import oracle.iam.templatefeature.exception.MoreThanOneSpaceException;
import oracle.iam.templatefeature.exception.NoSpaceException;
import oracle.iam.templatefeature.vo.Result;

/**
 * Service that reverses a user's display name through the orchestration kernel.
 */
public interface templatefeatureService {

    Result reverse(String name) throws NoSpaceException, MoreThanOneSpaceException;

    Result challengeNotSetReverse(String name) throws NoSpaceException, MoreThanOneSpaceException;

    Result unauthenticatedReverse(String name) throws NoSpaceException, MoreThanOneSpaceException;
}
