/*
 * Describes the condition a reward carries: none, a price range with a minimum and maximum, or a
 * number of products. Each variant writes only its own ints and no tag for which variant it is.
 * The caller must record the variant, as Reward does through writeParcelable, which stores the
 * class name. Within each variant, createFromParcel reads the values in exactly the order
 * writeToParcel wrote them.
 */
package com.obvizo.v2.commerce.core.data.requests.data

import android.os.Parcel
import android.os.Parcelable

sealed class RewardConditionType : Parcelable {

    object None : RewardConditionType() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The singleton has no state, but it writes one int that createFromParcel reads and
            // discards, keeping both sides at the same parcel position.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }


        @JvmField
        val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PriceRange(
        val min: Int,
        val max: Int
    ) : RewardConditionType() {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // min goes first and max second, and createFromParcel reads them in that order, so
            // reordering either side would swap the bounds.
            parcel.writeInt(min)
            parcel.writeInt(max)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android's
         * Parcelable lookup expects.
         */
        companion object CREATOR : Parcelable.Creator<PriceRange> {
            override fun createFromParcel(parcel: Parcel): PriceRange {
                return PriceRange(
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<PriceRange?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class NumberOfProducts(
        val pointsNumber: Int
    ) : RewardConditionType() {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(pointsNumber)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NumberOfProducts> {
            override fun createFromParcel(parcel: Parcel): NumberOfProducts {
                return NumberOfProducts(
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<NumberOfProducts?> {
                return arrayOfNulls(size)
            }
        }
    }


}
